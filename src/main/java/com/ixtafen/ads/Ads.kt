/*
 * Holds at most one ad object per ad type, built once in init from SdkX string resources, and
 * routes the has, show and banner calls to them. Every ad gets the same listener chain. The
 * placeholder at the bottom receives the app's listener through setAdListener. The log wrapper
 * wraps it, and the Adjust wrapper is added on top when an LTV key is configured. Banner
 * visibility and last gravity are tracked so that a splash can hide the banner and restore it
 * afterwards.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.res.Resources
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.WrapAdListener

object Ads : AdsComponent {
    /**
     * This flag makes init run only once. Until it is set, show calls report FAIL and banner calls
     * do nothing.
     */
    private var inited = false
    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    private var bannerAd: BannerAd? = null
    private var splashAd: SplashAd? = null
    private val holderListener = PlaceHolderAdListener()
    private var isBannerShow = false
    /**
     * No splash is shown until showSplashIfAvailable has been called once with firstLaunch = true.
     */
    private var firstLaunch = true
    /**
     * A value of -1 means the banner was last shown through showAd without a gravity. The splash
     * restore step uses this to pick showAd(BANNER).
     */
    internal var lastBannerGravity = -1
    private val disableAds = mutableSetOf<AdType>()

    fun init(activity: Activity) {
        if (inited) return
        inited = true
        var listener: WrapAdListener = LogWrapAdListener(holderListener)
        val eventId = getSdkXString("sdkX_adLtvKey").takeIf { isValid(it) }
        if (eventId != null) listener = AdLtvWrapAdListener(eventId, listener)
        // An ad is created only if its id is valid and its type was disabled before init.
        // Disabling a type after init keeps its object, except for splash.
        getSdkXString("sdkX_videoId").takeIf { isValid(it) && AdType.VIDEO !in disableAds }?.let { rewardedAd = RewardedAd(activity, it, listener) }
        getSdkXString("sdkX_interstitialId").takeIf { isValid(it) && AdType.INTERSTITIAL !in disableAds }?.let { interstitialAd = InterstitialAd(activity, it, listener) }
        getSdkXString("sdkX_bannerId").takeIf { isValid(it) && AdType.BANNER !in disableAds }?.let { bannerAd = BannerAd(activity, it, listener) }
        getSdkXString("sdkX_splashId").takeIf { isValid(it) && AdType.SPLASH !in disableAds }?.let { splashAd = SplashAd(activity, it, listener) }
        rewardedAd?.loadAd()
        interstitialAd?.loadAd()
        bannerAd?.loadAd()
        splashAd?.loadAd()
    }

    override fun setAdListener(adListener: AdListener) {
        holderListener.setAdListener(adListener)
    }

    /**
     * The parameter shadows the field. Passing true clears the field, so this call and all later
     * calls may show the splash.
     */
    fun showSplashIfAvailable(firstLaunch: Boolean = false) {
        if (AdType.SPLASH in disableAds) return
        if (firstLaunch) {
            this.firstLaunch = false
        }
        if (!this.firstLaunch) {
            splashAd?.let {
                if (it.isLoaded()) {
                    // The banner is hidden while the splash shows. The action passed to show
                    // restores it with the last gravity, or through showAd when the gravity is -1.
                    if (isBannerShow) {
                        hideBanner()
                        val action: () -> Unit = {
                            if (lastBannerGravity != -1) {
                                showBanner(lastBannerGravity)
                            } else {
                                showAd(AdType.BANNER)
                            }
                        }
                        it.show(action)
                    } else {
                        it.show()
                    }
                    log("splash show")
                } else if (firstLaunch) {
                    it.showDelay(4000L)
                    log("splash schedule show after 4s")
                }
            }
        }
    }

    /**
     * Returns false before init, for disabled types, when the ad object is missing, and for any
     * other type.
     */
    override fun hasAd(type: AdType): Boolean = inited && type !in disableAds && when (type) {
        AdType.VIDEO -> rewardedAd?.isLoaded() == true
        AdType.INTERSTITIAL -> interstitialAd?.isLoaded() == true
        AdType.BANNER -> bannerAd?.isLoaded() == true
        AdType.SPLASH -> splashAd?.isLoaded() == true
        else -> false
    }

    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        // The disabled check runs before the init check. Both paths report FAIL.
        if (type in disableAds) { callback?.invoke(AdResult.FAIL); return }
        if (inited) {
            val ad: BaseAd? = when (type) {
                AdType.VIDEO -> rewardedAd
                AdType.INTERSTITIAL -> interstitialAd
                AdType.BANNER -> {
                    isBannerShow = true
                    lastBannerGravity = -1
                    bannerAd
                }
                AdType.SPLASH -> splashAd
                else -> null
            }
            if (ad != null) {
                ad.show(callback)
            } else callback?.invoke(AdResult.FAIL)
        } else callback?.invoke(AdResult.FAIL)
    }

    override fun showBanner(gravity: Int) {
        if (inited) {
            isBannerShow = true
            lastBannerGravity = gravity
            bannerAd?.show(gravity)
        }
    }

    override fun hideBanner() {
        if (inited) {
            isBannerShow = false
            bannerAd?.hide()
        }
    }

    /**
     * The height is the screen width divided by 6.4. For example, a width of 1080 px gives 168.75,
     * which truncates to 168.
     */
    override fun getBannerHeight(): Int = (Resources.getSystem().displayMetrics.widthPixels / 6.4f).toInt()

    override fun skipSplashAdOnce() {
        // This only sets the shared skipSplashAdOnce flag; this object never reads it.
        skipSplashAdOnce = true
    }

    override fun disableAd(type: AdType?) {
        if (type == null) {
            // A null type disables every type and also removes the splash.
            AdType.values().forEach { disableAds.add(it) }
            disableSplash()
        } else {
            disableAds.add(type)
            if (type == AdType.SPLASH) disableSplash()
        }
    }

    private fun disableSplash() {
        // Removing the splash as a process lifecycle observer stops it receiving lifecycle
        // callbacks. Setting it to null makes hasAd and the show calls skip it.
        splashAd?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        splashAd = null
    }
}
