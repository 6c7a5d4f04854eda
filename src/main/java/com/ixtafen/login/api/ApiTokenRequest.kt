/*
 * Internal serializable request body carrying app credentials, with SerialName mapping the
 * camelCase properties to snake_case serialized keys.
 */
package com.ixtafen.login.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ApiTokenRequest(
    @SerialName("app_id")
    val appId: String,
    @SerialName("app_secret")
    val appSecret: String)
