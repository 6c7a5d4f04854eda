// Stand-in for TopOn's banner view: loads, reports shown while attached, and has a close button (child 0).
package com.anythink.banner.api

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.core.api.StandInAd

interface ATBannerListener {
    fun onBannerLoaded()
    fun onBannerFailed(adError: AdError)
    fun onBannerClicked(adInfo: ATAdInfo)
    fun onBannerShow(adInfo: ATAdInfo)
    fun onBannerClose(adInfo: ATAdInfo)
    fun onBannerAutoRefreshed(adInfo: ATAdInfo)
    fun onBannerAutoRefreshFail(adError: AdError?)
}

class ATBannerView(context: Context) : FrameLayout(context) {
    private var ad: Banner? = null
    private var listener: ATBannerListener? = null

    private inner class Banner(placementId: String) : StandInAd(placementId) {
        /**
         * This stub draws nothing and never sends the auto refresh callbacks, while TopOn's banner
         * renders the loaded ad and can refresh it by itself.
         */
        fun load() = startLoad({ listener?.onBannerLoaded(); if (isAttachedToWindow) listener?.onBannerShow(info()) }, { listener?.onBannerFailed(it) })
        val loaded get() = ready
        fun adInfo() = info()
    }

    init {
        addView(TextView(context).apply { text = "X"; setOnClickListener { ad?.let { listener?.onBannerClose(it.adInfo()) } } })
        setOnClickListener { ad?.let { listener?.onBannerClicked(it.adInfo()) } }
    }

    fun setPlacementId(placementId: String) { ad = Banner(placementId) }
    fun setBannerAdListener(listener: ATBannerListener?) { this.listener = listener }
    fun checkAdStatus() = ad!!.checkAdStatus()
    fun loadAd() { ad?.load() }
    fun destroy() { listener = null; ad = null }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.takeIf { it.loaded }?.let { listener?.onBannerShow(it.adInfo()) }
    }
}
