package com.ixtafen.login

/**
 * Metadata about saved data.
 *
 * [id] Identifier of the save.
 *
 * [lastUpdated] Time of the last update.
 *
 * [playTimeInSeconds] Play time for the user on this save.
 *
 * [extras] Additional fields.
 */
data class SavedDataMeta(
    val id: String,
    val lastUpdated: Long,
    val playTimeInSeconds: Int,
    val extras: Map<String, Any>?
)
