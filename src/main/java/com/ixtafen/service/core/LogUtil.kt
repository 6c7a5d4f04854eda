/*
 * Thin wrapper that sends info-level messages to Android's Log under the caller's tag.
 */
package com.ixtafen.service.core

import android.util.Log

object LogUtil {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
