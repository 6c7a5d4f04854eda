/*
 * Declares the types a game uses to drive ads, the launch sequence, the policy checks and event
 * tracking. Ad events arrive as Ad values on an AdListener, which WrapAdListener forwards while
 * letting subclasses override single events. AdsComponent shows ads and can report an AdResult
 * through an optional callback. SdkXComponent runs the launch actions and reports through a
 * callback taking each action and a Boolean.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/** The SDK's API: what a game calls (implemented by com.ixtafen.ads.SdkX and com.ixtafen.ads.Ads). */
enum class AdType { VIDEO, INTERSTITIAL, BANNER, SPLASH }

enum class AdResult { FAIL, COMPLETE, REWARD }

enum class EventEndPoint { YF, ADJUST, UMENG }

/**
 * Steps that launchFlow can run; the list passed to it chooses which ones, and null is also
 * accepted there.
 */
enum class LaunchAction { CHECK_PERMISSIONS, SHOW_POLICY, LOGIN, CHECK_REAL_NAME, CHECK_GAME_TIME }

/**
 * Revenue of one ad event: a Double amount in the given currency.
 */
data class AdRevenue(val value: Double, val currency: String)

/**
 * Only type, network and adUnitId are required; networkAdUnitId defaults to an empty string, and
 * revenue and extra default to null.
 */
data class Ad(
    val type: AdType,
    val network: String,
    val adUnitId: String,
    val networkAdUnitId: String = "",
    val revenue: AdRevenue? = null,
    val extra: Any? = null,
)

interface AdListener {
    fun onAdLoaded(ad: Ad)
    fun onAdFailedToLoad(ad: Ad, e: Exception)
    fun onAdFailedToShow(ad: Ad, e: Exception)
    fun onAdShown(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onAdClosed(ad: Ad)
    fun onAdRewarded(ad: Ad)
    fun onAdRevenue(ad: Ad)
    fun onAdRequest(ad: Ad)
}

/** Passes every event on to [adListener]; subclasses add to it. */
open class WrapAdListener(private val adListener: AdListener) : AdListener {
    /**
     * Each override forwards through an expression body, so a subclass can override one event and
     * call super to keep forwarding it.
     */
    override fun onAdLoaded(ad: Ad) = adListener.onAdLoaded(ad)
    override fun onAdFailedToLoad(ad: Ad, e: Exception) = adListener.onAdFailedToLoad(ad, e)
    override fun onAdFailedToShow(ad: Ad, e: Exception) = adListener.onAdFailedToShow(ad, e)
    override fun onAdShown(ad: Ad) = adListener.onAdShown(ad)
    override fun onAdClicked(ad: Ad) = adListener.onAdClicked(ad)
    override fun onAdClosed(ad: Ad) = adListener.onAdClosed(ad)
    override fun onAdRewarded(ad: Ad) = adListener.onAdRewarded(ad)
    override fun onAdRevenue(ad: Ad) = adListener.onAdRevenue(ad)
    override fun onAdRequest(ad: Ad) = adListener.onAdRequest(ad)
}

interface AdsComponent {
    fun setAdListener(adListener: AdListener)
    fun hasAd(type: AdType): Boolean
    /**
     * callback defaults to null, so a caller can show an ad without waiting for an AdResult.
     */
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null)
    fun showBanner(gravity: Int)
    fun hideBanner()
    fun getBannerHeight(): Int
    fun skipSplashAdOnce()
    fun disableAd(type: AdType?)
}

interface SdkXComponent {
    fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit)
    fun showRealNameAuthDialog(activity: Activity, callback: (Boolean, Boolean) -> Unit)
    fun isGameTime(): Boolean
    /**
     * Takes a Kotlin function for exit, where EwPolicySDK.checkGameTime takes an OnExitListener.
     */
    fun checkGameTime(context: Context, onExit: () -> Unit): Boolean
    fun getChannel(): String
    fun getOnlineParam(key: String): String
    fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?)
    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any)
    fun showPrivatePolicy(activity: Activity)
    fun showTerms(activity: Activity)
    fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit)
    fun checkNetworkAvailable(activity: Activity): Boolean
    fun getUniqueId(): String
    fun showFeedback()
}

/** The SDK's ads. */
val ads: AdsComponent get() = com.ixtafen.ads.Ads
