/*
 * One archive record whose JSON form is handled by ArchieveDataSerializer, which keeps unknown
 * top-level keys in extras.
 */
package com.ixtafen.login.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(ArchieveDataSerializer::class)
internal data class ArchieveData(
    val id: String,
    val base_url:String,
    val updated_at: String,
    val play_time: Int,
    val files:Map<String,ArchieveFile>,
    val extras: Map<String, JsonElement>?
)
