/*
 * Enumerates login grant types, each serialized to a fixed wire name through its SerialName.
 */
package com.ixtafen.login.api

import kotlinx.serialization.SerialName

enum class AuthPlatform {
    @SerialName("authorization_code")
    CODE,
    @SerialName("phone")
    PHONE,
    @SerialName("weixin")
    WEIXIN,
    @SerialName("qq")
    QQ,
    @SerialName("ios")
    IOS
}
