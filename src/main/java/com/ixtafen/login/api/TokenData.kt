/*
 * Holds an access token and its expiry, read from JSON with snake_case keys.
 */
package com.ixtafen.login.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenData(
    @SerialName("access_token")
    val token: String,
    @SerialName("expires_in")
    val expiresIn: Long,
    @SerialName("expired_at")
    val expiredAt: Long
)
