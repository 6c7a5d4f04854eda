// Stand-in for the TopOn (AnyThink) ad network SDK's entry point: init, channel, log switch.
package com.anythink.core.api

import android.content.Context
import android.os.Handler
import android.os.Looper

object ATSDK {
    var appId: String? = null
        private set
    var channel: String? = null
        private set
    var networkLogDebug = false
        private set
    /** Number of coming loads that fail (a run sets it to see the retry path). */
    @JvmStatic var failNextLoads = 0
    /** Number of coming rewarded video shows that fail to play. */
    @JvmStatic var failNextPlays = 0
    /** False: the user closes rewarded videos before their end, so no reward is given. */
    @JvmStatic var watchVideosToEnd = true

    @JvmStatic fun init(context: Context, appId: String, appKey: String) { this.appId = appId.takeIf { appKey.isNotEmpty() } }
    @JvmStatic fun setChannel(channel: String) { this.channel = channel }
    @JvmStatic fun setNetworkLogDebug(debug: Boolean) { networkLogDebug = debug }

    internal val main = Handler(Looper.getMainLooper())
    /**
     * Load outcomes come only from these fields and no request is made, unlike TopOn's SDK, which
     * loads from ad networks.
     */
    internal fun nextLoadError(): AdError? = when {
        appId.isNullOrEmpty() -> AdError("ATSDK not initialized")
        failNextLoads > 0 -> { failNextLoads--; AdError("no fill") }
        else -> null
    }
}

/** Load state of one placement; a load answers on the main looper. */
open class StandInAd(protected val placementId: String) {
    private var loading = false
    protected var ready = false
    fun checkAdStatus() = ATAdStatusInfo(loading, ready)
    protected fun info() = ATAdInfo(66, placementId, 0.0, "CNY")
    protected fun startLoad(loaded: () -> Unit, failed: (AdError) -> Unit) {
        if (loading) return
        loading = true
        ATSDK.main.post {
            loading = false
            val error = ATSDK.nextLoadError()
            if (error == null) { ready = true; loaded() } else failed(error)
        }
    }
}
