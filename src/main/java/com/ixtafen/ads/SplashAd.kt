/*
 * Manages an AnyThink splash ad drawn into a full-screen FrameLayout laid over the given
 * activity's content, and passes its events to the AdListener with a SPLASH descriptor. Unless the
 * instance is a dummy, construction attaches the container and subscribes to the process
 * lifecycle, so bringing the app back from the background can trigger another splash through
 * Ads.showSplashIfAvailable. Loads retry after a growing delay. A dismissal clears the white
 * backdrop, starts the next load and runs any pending close action. show only draws the ad when it
 * is ready and its activity is the current one.
 */
package com.ixtafen.ads

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class SplashAd(
    override val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : BaseAd(activity, adUnitId, listener), LifecycleEventObserver {
    private val ad: Ad = Ad(AdType.SPLASH, SdkX.getChannel(), adUnitId)
    private val impl: ATSplashAd
    private val container = FrameLayout(activity).also {
        if (!isDummy) {
            handler.post {
                activity.addContentView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }

    /**
     * Pending action given through show(closeAction). It is run and then set to null, either on
     * dismissal or at once when the show fails.
     */
    private var closeAction: (()->Unit)? = null

    init {
        impl = ATSplashAd(activity, adUnitId, object : ATSplashAdListener {
            private var retryAttempt = initRetryCount
            override fun onAdLoaded(isTimeout: Boolean) {
                retryAttempt = initRetryCount
                listener.onAdLoaded(ad)
            }

            override fun onNoAdError(error: AdError) {
                // Retry with exponential backoff, capped at maxRetryCount
                val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryCount, retryAttempt++)).toLong())
                handler.postDelayed({
                    loadAd()
                }, retryDelay)
                listener.onAdFailedToLoad(ad, Exception(error.fullErrorInfo))
            }

            override fun onAdShow(adInfo: ATAdInfo) {
                // Gives the splash an opaque backdrop while it is shown; onAdDismiss sets the
                // container back to transparent.
                container.setBackgroundColor(Color.WHITE)
                listener.onAdShown(ad.merge(adInfo))
                listener.onAdRevenue(ad.merge(adInfo))
            }

            override fun onAdClick(adInfo: ATAdInfo) {
                listener.onAdClicked(ad.merge(adInfo))
            }

            override fun onAdDismiss(adInfo: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
                // Destroys the extra splash-eye view, if there is one, before the next load.
                extraInfo?.atSplashEyeAd?.destroy()
                // Resetting the background, reloading and running the close action are queued
                // together on the handler. closeAction is set to null after it runs, so a later
                // dismissal cannot run it again.
                handler.post {
                    container.setBackgroundColor(Color.TRANSPARENT)
                    loadAd()
                    closeAction?.let { it() }
                    closeAction = null
                }
                if (adInfo != null) {
                    listener.onAdClosed(ad.merge(adInfo))
                } else {
                    listener.onAdClosed(ad)
                }
            }

            override fun onAdLoadTimeout() {
            }

        })
    }

    override fun loadAd() {
        if (isDummy) {
            return
        }

        // Clears the old ad views out of the container before a fresh load.
        removeAd()
        impl.loadAd()
    }

    /**
     * True only between an ON_STOP and the next ON_START. The first start after launch therefore
     * shows nothing, and only a return from the background can show a splash.
     */
    private var shouldShowSplashAd = false
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (shouldShowSplashAd) {
                    // skipSplashAdOnce suppresses exactly one splash on return to the foreground
                    // and is used up here.
                    if (skipSplashAdOnce) {
                        skipSplashAdOnce = false
                    } else {
                        Ads.showSplashIfAvailable()
                    }
                }
                shouldShowSplashAd = false
            }
            Lifecycle.Event.ON_STOP -> {
                shouldShowSplashAd = true
            }
            else -> {}
        }
    }

    private fun removeAd() {
        activity.runOnUiThread {
            container.removeAllViews()
        }
    }

    fun show(closeAction: () -> Unit) {
        this.closeAction = closeAction
        // A show that fails runs the close action at once and drops it.
        show { result: AdResult -> if (result == AdResult.FAIL) { this.closeAction = null; closeAction() } }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        // A splash is only shown in its own activity; if another activity is in front, the caller
        // gets FAIL.
        if (isLoaded() && currentActivity == activity) {
            activity.runOnUiThread {
                container.bringToFront()
                impl.show(activity, container)
            }
            // COMPLETE is reported right after the show is queued, not at dismissal; the dismissal
            // is signalled through closeAction instead.
            callback?.invoke(AdResult.COMPLETE)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    override fun isLoaded(): Boolean {
        return !isDummy && impl.isAdReady
    }

    fun showDelay(delay: Long) {
        handler.postDelayed({
            // Readiness is checked only when the delay ends. show still does nothing if the
            // activity is no longer the current one.
            if (isLoaded()) {
                show(null)
            }
        }, delay)
    }
}
