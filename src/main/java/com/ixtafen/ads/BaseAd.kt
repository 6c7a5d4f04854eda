/*
 * BaseAd is the shape of one ad format: loading, showing and a loaded check, plus a callback held
 * for a single show. PlaceHolderAdListener can be handed out before the game has a listener.
 * Events that arrive before setAdListener are dropped, and after it every event goes to the game's
 * listener, with a later call replacing the earlier one.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

abstract class BaseAd(open val activity: Activity, adUnitId: String, listener: AdListener) {
    /**
     * Holds the callback of the latest show until sendResult runs; a new show replaces a callback
     * that has not yet been answered.
     */
    private var oneshotCallback: ((AdResult) -> Unit)? = null

    abstract fun loadAd()
    abstract fun show(callback: ((AdResult) -> Unit)? = null)
    abstract fun isLoaded(): Boolean

    /** Gives [result] to the callback of the last show, once. */
    protected fun sendResult(result: AdResult) {
        // The field is cleared before the callback runs, so a second sendResult, even one made
        // from inside the callback, finds null and delivers nothing.
        val callback = oneshotCallback
        oneshotCallback = null
        callback?.invoke(result)
    }

    protected fun setOneshotCallback(callback: ((AdResult) -> Unit)?) { oneshotCallback = callback }
}

/** Forwards every event to the game's listener, once the game has set one. */
class PlaceHolderAdListener : AdListener {
    private var adListener: AdListener? = null
    fun setAdListener(adListener: AdListener) { this.adListener = adListener }
    override fun onAdLoaded(ad: Ad) { adListener?.onAdLoaded(ad) }
    override fun onAdFailedToLoad(ad: Ad, e: Exception) { adListener?.onAdFailedToLoad(ad, e) }
    override fun onAdFailedToShow(ad: Ad, e: Exception) { adListener?.onAdFailedToShow(ad, e) }
    override fun onAdShown(ad: Ad) { adListener?.onAdShown(ad) }
    override fun onAdClicked(ad: Ad) { adListener?.onAdClicked(ad) }
    override fun onAdClosed(ad: Ad) { adListener?.onAdClosed(ad) }
    override fun onAdRewarded(ad: Ad) { adListener?.onAdRewarded(ad) }
    override fun onAdRevenue(ad: Ad) { adListener?.onAdRevenue(ad) }
    override fun onAdRequest(ad: Ad) { adListener?.onAdRequest(ad) }
}
