// Stand-in for TopOn's interstitial: loads, then shows and is closed by the user.
package com.anythink.interstitial.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.core.api.StandInAd

interface ATInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(adError: AdError)
    fun onInterstitialAdClicked(adInfo: ATAdInfo)
    fun onInterstitialAdShow(adInfo: ATAdInfo)
    fun onInterstitialAdClose(adInfo: ATAdInfo)
    fun onInterstitialAdVideoStart(adInfo: ATAdInfo)
    fun onInterstitialAdVideoError(adError: AdError)
    fun onInterstitialAdVideoEnd(adInfo: ATAdInfo)
}

class ATInterstitial(context: Context, placementId: String) : StandInAd(placementId) {
    private var listener: ATInterstitialListener? = null
    val isAdReady get() = ready
    fun setAdListener(listener: ATInterstitialListener) { this.listener = listener }
    fun load() = startLoad({ listener?.onInterstitialAdLoaded() }, { listener?.onInterstitialAdLoadFail(it) })
    fun show(activity: Activity) {
        if (!ready) return
        ready = false
        val info = info()
        // Show and close come together on one looper turn with nothing drawn, while TopOn's
        // interstitial stays up until the user closes it.
        ATSDK.main.post { listener?.onInterstitialAdShow(info); listener?.onInterstitialAdClose(info) }
    }
}
