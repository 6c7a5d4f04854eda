/*
 * Wraps an AnyThink rewarded video unit and passes its events to the AdListener, each tagged with
 * a VIDEO Ad descriptor merged with that event's ad info. A single listener object, installed at
 * construction, keeps the retry counter and the reward flag from one callback to the next. A
 * failed load reloads after a growing delay, while a failed play or a close reloads at once, so
 * the unit keeps refilling itself. show gives the ad to the current activity and registers a
 * one-shot callback, whose result is chosen when playback fails or closes.
 */
package com.ixtafen.ads

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class RewardedAd(
        override val activity: Activity,
        private val adUnitId: String,
        private val listener: AdListener
) : BaseAd(activity, adUnitId, listener) {
    private val adImpl: ATRewardVideoAd = ATRewardVideoAd(activity, adUnitId)
    private val ad = Ad(AdType.VIDEO, "topon", adUnitId)

    init {
        adImpl.setAdListener(object : ATRewardVideoListener {
            // Counts load failures in a row and is reset by a successful load, so the next run of
            // failures starts again from the shortest delay.
            var retryAttempt = initRetryCount
            // Set by onReward and read at close to choose REWARD over COMPLETE. It is cleared
            // after each close so the next showing starts unrewarded.
            var reward = false

            override fun onRewardedVideoAdLoaded() {
                retryAttempt = initRetryCount
                listener.onAdLoaded(ad)
            }

            override fun onRewardedVideoAdFailed(atAdError: AdError) {
                // Retry with exponential backoff, capped at maxRetryCount
                val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryCount, retryAttempt++)).toLong())
                handler.postDelayed({
                    loadAd()
                }, retryDelay)
                listener.onAdFailedToLoad(ad, Exception(atAdError.fullErrorInfo))
            }
            override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
                listener.onAdShown(ad.merge(adInfo))
                listener.onAdRevenue(ad.merge(adInfo))
            }
            override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {}
            override fun onRewardedVideoAdPlayFailed(adError: AdError, adInfo: ATAdInfo) {
                listener.onAdFailedToShow(ad.merge(adInfo), Exception(adError.fullErrorInfo))
                sendResult(AdResult.FAIL)
                handler.post {
                    loadAd()
                }
            }
            override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
                listener.onAdClosed(ad.merge(adInfo))
                sendResult(if (reward) AdResult.REWARD else AdResult.COMPLETE)
                reward = false
                handler.post {
                    loadAd()
                }
            }
            override fun onReward(adInfo: ATAdInfo) {
                reward = true
                listener.onAdRewarded(ad.merge(adInfo))
            }
            override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
                listener.onAdClicked(ad.merge(adInfo))
            }
        })
    }

    override fun loadAd() {
        // Skips the load while one is already in progress, so the several reload paths cannot
        // start loads that overlap.
        if (!adImpl.checkAdStatus().isLoading) {
            adImpl.load()
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded()) {
            adImpl.show(currentActivity)
            // The callback is only registered when a show was started; when no ad is ready, the
            // caller gets FAIL at once instead.
            setOneshotCallback(callback)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    override fun isLoaded(): Boolean {
        return adImpl.isAdReady
    }
}
