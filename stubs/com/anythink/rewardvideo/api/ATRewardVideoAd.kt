// Stand-in for TopOn's rewarded video: loads, then plays start, reward (when watched to the end) and close, or fails to play.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.core.api.StandInAd

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(adError: AdError)
    fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo)
    fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo)
    fun onRewardedVideoAdPlayFailed(adError: AdError, adInfo: ATAdInfo)
    fun onRewardedVideoAdClosed(adInfo: ATAdInfo)
    fun onReward(adInfo: ATAdInfo)
    fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo)
}

class ATRewardVideoAd(context: Context, placementId: String) : StandInAd(placementId) {
    private var listener: ATRewardVideoListener? = null
    val isAdReady get() = ready
    fun setAdListener(listener: ATRewardVideoListener) { this.listener = listener }
    fun load() = startLoad({ listener?.onRewardedVideoAdLoaded() }, { listener?.onRewardedVideoAdFailed(it) })
    fun show(activity: Activity) {
        if (!ready) return
        ready = false
        val info = info()
        val toEnd = ATSDK.watchVideosToEnd
        if (ATSDK.failNextPlays > 0) {
            ATSDK.failNextPlays--
            ATSDK.main.post { listener?.onRewardedVideoAdPlayFailed(AdError("play failed"), info) }
            return
        }
        // All callbacks come on one looper turn and no video plays, while TopOn's rewarded video
        // runs over time and closes when the user closes it.
        ATSDK.main.post {
            listener?.onRewardedVideoAdPlayStart(info)
            if (toEnd) { listener?.onRewardedVideoAdPlayEnd(info); listener?.onReward(info) }
            listener?.onRewardedVideoAdClosed(info)
        }
    }
}
