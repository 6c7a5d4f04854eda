/*
 * Wraps one interstitial object for an ad unit. It reloads the ad after each close and after each
 * failed load, with a growing delay after failures. It forwards the ad's events to the listener.
 * show records the time, displays the ad in the current activity, and registers a callback that
 * fires once; the close event then reports COMPLETE through sendResult. On the mmy channel, the ad
 * counts as loaded only three minutes after the previous show.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.SystemClock
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

internal class InterstitialAd(
    override val activity: Activity,
    private val adUnitId: String,
    private val listener: AdListener
) : BaseAd(activity, adUnitId, listener) {
    private val ad = Ad(AdType.INTERSTITIAL, "topon", adUnitId)
    private var isMmy = SdkX.getChannel() == "mmy"
    /**
     * One interstitial object is built at construction with the constructor's activity and reused
     * for every load and show.
     */
    private var adImpl: ATInterstitial = ATInterstitial(activity, adUnitId).apply {
        setAdListener(object : ATInterstitialListener {
            private var retryAttempt = initRetryCount
            override fun onInterstitialAdLoaded() {
                retryAttempt = initRetryCount
                listener.onAdLoaded(ad)
            }

            override fun onInterstitialAdLoadFail(adError: AdError) {
                // exponential backoff: 2^attempt seconds, capped by maxRetryCount
                val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(
                    maxRetryCount, retryAttempt++
                )).toLong())
                handler.postDelayed({
                    loadAd()
                }, delayMillis)
                listener.onAdFailedToLoad(ad, Exception(adError.fullErrorInfo))
            }

            override fun onInterstitialAdClicked(adInfo: ATAdInfo) {
                listener.onAdClicked(ad.merge(adInfo))
            }

            override fun onInterstitialAdShow(adInfo: ATAdInfo) {
                listener.onAdShown(ad.merge(adInfo))
                listener.onAdRevenue(ad.merge(adInfo))
            }

            override fun onInterstitialAdClose(adInfo: ATAdInfo) {
                // The reload is posted before the listener and the result callback run, so the
                // next ad starts fetching as soon as this one closes.
                handler.post {
                    loadAd()
                }
                listener.onAdClosed(ad.merge(adInfo))
                // This completes the callback that show registered.
                sendResult(AdResult.COMPLETE)
            }

            override fun onInterstitialAdVideoStart(adInfo: ATAdInfo) { }

            override fun onInterstitialAdVideoError(adError: AdError) { }

            override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo) { }
        })
    }
    /**
     * Starting an hour in the past lets the first show pass the mmy cooldown check.
     */
    private var lastShowTime = -3600000L

    override fun loadAd() {
        if (!adImpl.checkAdStatus().isLoading) {
            adImpl.load()
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        // lastShowTime is stamped before the UI thread runs show, and the one-shot callback is
        // registered right after that call.
        if (isLoaded()) {
            lastShowTime = SystemClock.elapsedRealtime()
            activity.runOnUiThread {
                adImpl.show(currentActivity)
                setOneshotCallback(callback)
            }
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    override fun isLoaded(): Boolean {
        // Other channels only need the ad to be ready, while mmy also needs 180,000 ms since the
        // last show.
        return (!isMmy || SystemClock.elapsedRealtime() - lastShowTime >= 180000L) && adImpl.isAdReady
    }
}
