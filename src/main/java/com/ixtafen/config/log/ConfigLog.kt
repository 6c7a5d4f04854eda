package com.ixtafen.config.log

import android.util.Log

/**
 * Writes info-level messages to the Android log under the EwConfig tag.
 */
object ConfigLog {
    @JvmStatic fun info(msg: String) { Log.i("EwConfig", msg) }
}
