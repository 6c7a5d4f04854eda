/*
 * Serializable error payload pairing an error name with its message.
 */
package com.ixtafen.login.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(val name: String, val message: String)
