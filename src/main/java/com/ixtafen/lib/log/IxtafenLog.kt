/*
 * Thin wrappers over android.util.Log: the lib variants take the caller's tag, while e always logs
 * at error level under the fixed IxtafenLog tag.
 */
package com.ixtafen.lib.log

import android.util.Log

object IxtafenLog {
    private const val TAG = "IxtafenLog"

    @JvmStatic
    @JvmOverloads
    fun logLibError(tag: String, msg: String, e: Throwable? = null) {
        Log.e(tag, msg, e)
    }

    @JvmStatic
    fun logLibInfo(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String, e: Throwable? = null) {
        Log.e(TAG, msg, e)
    }
}
