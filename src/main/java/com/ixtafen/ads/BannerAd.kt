/*
 * Manages a single banner view for one ad unit: it builds the view, attaches it to the activity's
 * content area, repositions it, and hides or destroys it. It forwards the view's events to the
 * listener, and retries failed loads after a growing delay. With the single-activity flag on, one
 * banner is built up front and hiding only makes it invisible. With the flag off, hiding destroys
 * the view and the next show builds a new one. On the mmy channel, closing a banner blocks show
 * for three minutes.
 */
package com.ixtafen.ads

import android.app.Activity
import android.graphics.Color
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

internal class BannerAd(
    override val activity: Activity,
    private val adUnitId: String,
    private val listener: AdListener
) : BaseAd(activity, adUnitId, listener) {
    /**
     * Each createBanner resets this to false, and each successful load sets it to true, so a
     * replacement view counts as unloaded until its own load succeeds.
     */
    private var hasLoaded = false
    /**
     * Only the text "true", in any letter case, turns on single-activity mode; any other value
     * leaves it off.
     */
    private val isSingleActivity = getSdkXString("sdkX_single_activity").toBoolean()
    private val ad = Ad(AdType.BANNER, "topon", adUnitId)
    private var isMmy = SdkX.getChannel() == "mmy"
    /**
     * In single-activity mode the view is built at construction; otherwise it stays null until
     * show builds it.
     */
    private var adImpl: ATBannerView? = if (isSingleActivity) createBanner() else null
    /**
     * Starting an hour in the past makes isShowable true from the first call, because elapsed time
     * minus this is always at least 3,600,000 ms, well above the 180,000 ms gap.
     */
    private var closeTime = -3600000L
    /**
     * createBanner and show read this when placing the view; show(gravity) overwrites it.
     */
    var bannerGravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    /**
     * Any caller that omits the activity gets currentActivity; the returned view is not loaded, so
     * callers must start the load themselves.
     */
    private fun createBanner(activity: Activity = currentActivity): ATBannerView {
        val h = handler
        return with (activity) {
            hasLoaded = false
            ATBannerView(this).apply {
                setPlacementId(adUnitId)
                // The height is the screen width divided by 6.4, so a screen 1080 px wide gives a
                // banner 168 px tall across the full width.
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (activity.resources.displayMetrics.widthPixels / 6.4f).toInt()
                ).apply {
                    gravity = bannerGravity
                }
                setBannerAdListener(object : ATBannerListener {
                    // Each view's listener keeps its own counter, and a successful load sets it
                    // back to the starting value.
                    var retryAttempt = initRetryCount
                    override fun onBannerLoaded() {
                        hasLoaded = true
                        retryAttempt = initRetryCount
                        listener.onAdLoaded(ad)
                    }

                    override fun onBannerFailed(adError: AdError) {
                        val msg = "msg:${adError.fullErrorInfo}"
                        listener.onAdFailedToLoad(ad, Exception(msg))

                        // exponential backoff: 2^attempt seconds, capped by maxRetryCount
                        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(
                            maxRetryCount, retryAttempt++
                        )).toLong())
                        // The retry calls loadAd on this same view, not on adImpl, and is skipped
                        // if that view is already loading.
                        h.postDelayed({
                            if (!checkAdStatus().isLoading) {
                                loadAd()
                            }
                        }, delayMillis)
                    }

                    override fun onBannerClicked(adInfo: ATAdInfo) {
                        listener.onAdClicked(ad.merge(adInfo))
                    }

                    // Each display reports both shown and revenue; auto-refresh calls this too, so
                    // every refresh counts again.
                    override fun onBannerShow(adInfo: ATAdInfo) {
                        listener.onAdShown(ad.merge(adInfo))
                        listener.onAdRevenue(ad.merge(adInfo))
                        runOnUiThread {
                            adImpl?.setBackgroundColor( Color.WHITE)
                        }
                    }

                    override fun onBannerClose(adInfo: ATAdInfo) {
                        listener.onAdClosed(ad.merge(adInfo))
                        // Only the mmy channel tears the view down on close; on other channels the
                        // closed view stays attached.
                        if (isMmy) {
                            setBannerAdListener(null)
                            parent?.let {
                                h.post {
                                    visibility = View.GONE
                                    (it as? ViewGroup)?.removeView(this@apply)
                                    destroy()
                                    // This starts the three-minute window during which isShowable
                                    // returns false.
                                    closeTime = SystemClock.elapsedRealtime()
                                    // In single-activity mode, a new view is built and loaded in a
                                    // later post so that adImpl stays non-null; otherwise adImpl
                                    // becomes null and the next show builds a view.
                                    if (isSingleActivity) {
                                        h.post {
                                            createBanner().also {
                                                it.loadAd()
                                                this@BannerAd.adImpl = it
                                            }
                                        }
                                    } else {
                                        this@BannerAd.adImpl = null
                                    }
                                }
                            }
                        }
                    }

                    override fun onBannerAutoRefreshed(adInfo: ATAdInfo) {
                        onBannerShow(adInfo)
                    }

                    override fun onBannerAutoRefreshFail(adError: AdError?) { }
                })
            }
        }
    }

    /**
     * This does nothing while adImpl is null, which happens when the flag is off and the banner
     * has not been shown or was hidden.
     */
    override fun loadAd() {
        adImpl?.apply {
            if (!checkAdStatus().isLoading) {
                loadAd()
            }
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isShowable()) {
            // In single-activity mode the view goes into the constructor's activity; otherwise it
            // goes into whichever activity is current.
            val activity = if (isSingleActivity) activity else currentActivity
            val adView = adImpl ?: createBanner().also {
                adImpl = it
                // Here loadAd is this class's method, and it loads the new view because adImpl has
                // just been set.
                loadAd()
            }
            val gravity = bannerGravity
            activity.runOnUiThread {
                val params: FrameLayout.LayoutParams = adView.layoutParams as FrameLayout.LayoutParams
                // The view is attached only once; later calls only update gravity and visibility.
                if (adView.parent == null) {
                    params.gravity = gravity
                    activity.addContentView(adView, params)
                    adView.bringToFront()
                    log("banner attach")
                }
                if (params.gravity != gravity) {
                    params.gravity = gravity
                    adView.layoutParams = params
                }
                adView.visibility = View.VISIBLE
            }
            // COMPLETE is reported once the UI work is posted, not after it runs, and whether or
            // not a banner has loaded.
            callback?.invoke(AdResult.COMPLETE)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    fun show(gravity: Int) {
        // The CENTER bits are always ORed into the requested gravity, so a plain BOTTOM request
        // becomes BOTTOM or CENTER.
        val newGravity = gravity or Gravity.CENTER
        val isDiff = newGravity != bannerGravity
        bannerGravity = newGravity
        show {
            // If show fails during the close cooldown, an existing view is still moved to the new
            // gravity, so the next show appears in the right place.
            if (isDiff && it == AdResult.FAIL && adImpl != null) {
                activity.runOnUiThread {
                    adImpl!!.layoutParams = (adImpl!!.layoutParams as FrameLayout.LayoutParams).apply {
                        this.gravity = bannerGravity
                    }
                }
            }
        }
    }

    override fun isLoaded(): Boolean {
        return hasLoaded
    }

    private fun isShowable(): Boolean {
        // Show is allowed once at least 180,000 ms, or three minutes, have passed since the last
        // mmy close.
        return SystemClock.elapsedRealtime() - closeTime >= 180000L
    }

    fun hide() {
        // Single-activity mode only hides the view so it can be reused; otherwise the view is
        // detached, its listener is cleared, it is destroyed, and adImpl is nulled.
        if (isSingleActivity) {
            activity.runOnUiThread {
                adImpl?.apply {
                    visibility = View.GONE
                }
            }
        } else {
            if (adImpl != null) {
                activity.runOnUiThread {
                    adImpl?.apply {
                        (parent as ViewGroup?)?.removeView(this)
                        setBannerAdListener(null)
                        destroy()
                    }
                    adImpl = null
                }
            }
        }
    }
}
