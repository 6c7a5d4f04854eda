// Stand-in for ByteDance's HumeSDK channel reader: no channel block is written into this APK, so it answers ""
// unless a run sets one.
package com.bytedance.hume.readapk

import android.content.Context

object HumeSDK {
    @JvmStatic var channel = ""
    /**
     * Context is ignored; reads nothing.
     */
    @JvmStatic fun getChannel(context: Context): String = channel
}
