/*
 * Carries the same token and expiry fields as TokenData, plus the user's details, decoded from
 * JSON.
 */
package com.ixtafen.login.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserData(
    @SerialName("access_token")
    val token: String,
    @SerialName("expires_in")
    val expiresIn: Long,
    @SerialName("expired_at")
    val expiredAt: Long,
    val user: UserDataDetail
)
