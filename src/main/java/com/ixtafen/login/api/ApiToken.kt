/*
 * Serializable token response whose data and error fields are both nullable, so either may be
 * absent.
 */
package com.ixtafen.login.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiToken(val data: TokenData?, val error: ApiError?)
