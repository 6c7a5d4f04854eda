/*
 * Carries a login or bind request that is serialized to JSON, mapping phoneNumber to client_id and
 * verifyCode to auth_code. With default Json settings, fields left at their null default are
 * omitted from the output.
 */
package com.ixtafen.login.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthRequest(
    @SerialName("grant_type")
    val platformType: AuthPlatform,

    @SerialName("client_id")
    val phoneNumber: String? = null,

    @SerialName("auth_code")
    val verifyCode: String? = null,

    @SerialName("openid")
    val openId: String? = null,

    @SerialName("unionid")
    val unionId: String? = null,

    val token: String? = null,

    val platform: String? = null,

    var lif: String? = null
)
