// Stand-in for TopOn's splash ad: loads, shows a full-screen view in the given container, then dismisses.
package com.anythink.splashad.api

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.core.api.StandInAd

interface ATSplashAdListener {
    fun onAdLoaded(isTimeout: Boolean)
    fun onNoAdError(adError: AdError)
    fun onAdShow(adInfo: ATAdInfo)
    fun onAdClick(adInfo: ATAdInfo)
    fun onAdDismiss(adInfo: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?)
    fun onAdLoadTimeout()
}

interface ATSplashEyeAd { fun destroy() }

class ATSplashAdExtraInfo(val atSplashEyeAd: ATSplashEyeAd?)

class ATSplashAd(context: Context, placementId: String, private val listener: ATSplashAdListener) : StandInAd(placementId) {
    val isAdReady get() = ready
    fun loadAd() = startLoad({ listener.onAdLoaded(false) }, { listener.onNoAdError(it) })
    fun show(activity: Activity, container: ViewGroup) {
        if (!ready) return
        ready = false
        val info = info()
        val view = TextView(activity).apply { text = "Splash" }
        container.addView(view)
        listener.onAdShow(info)
        // The splash is dismissed on the next looper turn, while TopOn's splash stays until its
        // countdown ends or the user skips it.
        ATSDK.main.post { container.removeView(view); listener.onAdDismiss(info, ATSplashAdExtraInfo(null)) }
    }
}
