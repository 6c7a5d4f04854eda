package com.ixtafen.config.util

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main looper without any delay, so an action passed from any thread runs on the
 * main thread.
 */
object AnalyticsMemoryHandler {
    private val handler = Handler(Looper.getMainLooper())
    /** Runs [action] later on the main thread. */
    @JvmStatic fun postDelay(action: () -> Unit) { handler.post(action) }
}
