/*
 * Wraps an AdListener so that shown and clicked ads, after reaching the wrapped listener through
 * super, are also sent to Adjust as an event under the given event id. The event carries callback
 * parameters describing the ad, and the same values are logged when logging is enabled.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

internal open class AdLtvWrapAdListener(private val eventId: String, adListener: AdListener)
    : WrapAdListener(adListener) {

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        // A shown ad is tagged with event code "1". A clicked ad is tagged with "2".
        adLtv(ad, "1")
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        adLtv(ad, "2")
    }

    private fun adLtv(ad: Ad, event: String) {
        val adjustEvent = AdjustEvent(eventId)
        adjustEvent.addCallbackParameter("ad_pid", ad.adUnitId)
        adjustEvent.addCallbackParameter("ad_adtype", ad.type.toString().lowercase())
        adjustEvent.addCallbackParameter("ad_adnet", ad.network)
        adjustEvent.addCallbackParameter("ad_event", event)
        // This is Unix time in whole seconds. The log map below reads the clock again, so the
        // logged value can be one second later than the tracked one.
        adjustEvent.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toInt().toString())
        if (isLoggable) {
            val map = mapOf(
                "ad_pid" to ad.adUnitId,
                "ad_adtype" to ad.type.toString().lowercase(),
                "ad_adnet" to ad.network,
                "ad_event" to event,
                "ad_date" to (System.currentTimeMillis() / 1000).toInt().toString()
            )
            val builder = StringBuilder("adLtv ")
            map.keys.forEach { key ->
                builder.append(key).append(":").append(map[key]).append(" ")
            }
            log(builder.toString())
        }
        // The event is tracked whether or not logging is on.
        Adjust.trackEvent(adjustEvent)
    }
}
