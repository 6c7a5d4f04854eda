package com.ixtafen.login.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The user part of UserData. clientId holds the bound phone number when there is one; state holds
 * the bound platforms ("weixin", "qq", "ios" as booleans) and the game's own properties.
 */
@Serializable
data class UserDataDetail(
    val uid: String,
    @SerialName("client_id")
    val clientId: String? = null,
    val state: JsonObject? = null,
    val id: String = "",
    @SerialName("account_id")
    val accountId: String = "",
    val phone: String? = null,
    val email: String? = null,
    @SerialName("global_user_type")
    val globalUserType: String? = null,
    @SerialName("market_channel_id")
    val marketChannelId: String = "",
    @SerialName("can_change_phone")
    val canChangePhone: Boolean? = null
)
