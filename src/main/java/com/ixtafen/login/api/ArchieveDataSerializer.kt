/*
 * Converts ArchieveData to and from a flat JSON object by way of a String-to-JsonElement map, so
 * it works only with the Json format. Decoding reads the five known keys and gathers every other
 * key into extras. Encoding writes the known keys, then the extras.
 */
package com.ixtafen.login.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object ArchieveDataSerializer: KSerializer<ArchieveData> {
    private val stringToJsonElementSerializer = MapSerializer(String.serializer(), JsonElement.serializer())
    /**
     * The map's descriptor makes the format treat the value as a JSON object with arbitrary keys.
     */
    override val descriptor: SerialDescriptor = stringToJsonElementSerializer.descriptor

    override fun deserialize(decoder: Decoder): ArchieveData {
        val obj = stringToJsonElementSerializer.deserialize(decoder)
        // A missing required key throws from !!, and jsonPrimitive throws if the value is an
        // object or array.
        val id = obj["id"]!!.jsonPrimitive.content
        val baseUrl = obj["base_url"]!!.jsonPrimitive.content
        val updatedAt = obj["updated_at"]!!.jsonPrimitive.content
        val playTime = obj["play_time"]!!.jsonPrimitive.int
        // Each file entry is decoded separately with the default Json instance, keeping its key as
        // the map key.
        val files = obj["files"]!!.jsonObject.entries.associate {
            it.key to Json.decodeFromJsonElement(ArchieveFile.serializer(), it.value)
        }
        // Any key other than the known fields is kept as an extra; no extras gives null
        val keys = setOf("id", "base_url", "updated_at", "play_time", "files")
        // E.g. the known keys plus "slot":1 give extras {"slot":1}, while only the known keys give
        // null.
        val extras : Map<String, JsonElement>? = obj
            .asIterable()
            .associate {
                it.key to it.value
            }
            .filter {
                it.key !in keys
            }
            .toMap().takeIf {
                it.isNotEmpty()
            }

        return ArchieveData(id, baseUrl, updatedAt, playTime, files, extras)
    }

    override fun serialize(encoder: Encoder, value: ArchieveData) {
        val obj = mutableMapOf<String, JsonElement>()
        obj["id"] = JsonPrimitive(value.id)
        obj["base_url"] = JsonPrimitive(value.base_url)
        obj["updated_at"] = JsonPrimitive(value.updated_at)
        obj["play_time"] = JsonPrimitive(value.play_time)
        obj["files"] = JsonObject(value.files.map {
            it.key to Json.encodeToJsonElement(ArchieveFile.serializer(), it.value)
        }.toMap())
        // Extras go in after the known keys, so an extra with a known key's name overwrites that
        // field.
        value.extras?.let(obj::putAll)
        stringToJsonElementSerializer.serialize(encoder, obj)
    }
}
