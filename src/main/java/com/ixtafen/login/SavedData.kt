/*
 * Cloud-downloaded save metadata with a name-keyed file map; content is fetched on demand.
 */
package com.ixtafen.login

import com.ixtafen.login.api.IxtafenApi

/** 从云端下载到的数据 */
data class SavedData(val meta: SavedDataMeta, val files: Map<String, String>) {
    /**
     * Throws NullPointerException for a name missing from files.
     */
    suspend fun getFileContent(name: String): ByteArray {
        return IxtafenApi.getBytes(files[name]!!)
    }
}
