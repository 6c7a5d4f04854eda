// Stand-in for the YF data-acquisition analytics SDK: keeps events and user properties in memory.
package com.fineboost.sdk.dataacqu

import android.content.Context

object YFDataAgent {
    val events = mutableListOf<Pair<String, Map<String, Any>?>>()
    val userProperties = mutableMapOf<String, String>()
    var isInited = false
        private set

    @JvmStatic fun init(context: Context) { isInited = true }
    @JvmStatic fun trackEvents(key: String, params: Map<String, Any>?) { events += key to params }
    @JvmStatic fun trackUserSet(properties: Map<String, String>) { userProperties += properties }
}
