/*
 * Wraps a response holding user data or an error; either may be null.
 */
package com.ixtafen.login.api

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val data: UserData?,
    val error: ApiError?
)
