/*
 * Decorates another ad listener. Each event is passed on through super first, then logged with the
 * ad type's text in lowercase and the event name. Load and show failures go to loge with the
 * exception's message added; every other event goes to log.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

class LogWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
        // For a type whose text is BANNER, this logs "banner onAdLoaded".
        log("${ad.type.toString().lowercase()} onAdLoaded")
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
        // A null exception message appears as "msg:null".
        loge(ad.type.toString().lowercase() + " onAdFailedToLoad" + " msg:${e.message}")
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
        loge(ad.type.toString().lowercase() + " onAdFailedToShow" + " msg:${e.message}")
    }

    override fun onAdShown(ad: Ad){
        super.onAdShown(ad)
        log(ad.type.toString().lowercase() + " onAdShown")
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        log(ad.type.toString().lowercase()+" onAdClicked")
    }

    override fun onAdClosed(ad: Ad) {
        super.onAdClosed(ad)
        log(ad.type.toString().lowercase()+" onAdClosed")
    }

    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        log(ad.type.toString().lowercase()+" onAdRewarded")
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        log(ad.type.toString().lowercase()+" onAdRevenue")
    }

    override fun onAdRequest(ad: Ad) {
        super.onAdRequest(ad)
        log(ad.type.toString().lowercase()+" onAdRequest")
    }
}
