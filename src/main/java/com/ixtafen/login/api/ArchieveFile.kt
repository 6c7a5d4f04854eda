/*
 * Per-file entry in ArchieveData.files, holding a crc64 string and an updated_at string.
 */
package com.ixtafen.login.api

import kotlinx.serialization.Serializable

@Serializable
internal data class ArchieveFile(
    val crc64: String,
    val updated_at: String,
)
