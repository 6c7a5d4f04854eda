/*
 * Decoded API response carrying an optional ArchieveData array and an optional ApiError, compared
 * and hashed by array contents.
 */
package com.ixtafen.login.api

import kotlinx.serialization.Serializable

@Serializable
internal data class Archieve(
    val data: Array<ArchieveData>?,
    val error:ApiError?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Archieve

        // Arrays compare by reference under ==, so contentEquals compares element by element; two
        // null arrays count as equal.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data?.contentHashCode() ?: 0
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }
}
