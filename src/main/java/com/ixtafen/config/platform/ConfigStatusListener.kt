/*
 * Handles Umeng remote config status events. A finished fetch is activated at once. A finished
 * activation rebuilds the platform's params and then, in a block delayed through
 * AnalyticsMemoryHandler, sets load state 2 and notifies listeners. So onParamsLoaded is only
 * heard after initParamsConfig has run.
 */
package com.ixtafen.config.platform

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.util.AnalyticsMemoryHandler
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class ConfigStatusListener(
    private val umRemoteConfig: UMRemoteConfig,
    private val platform: UmengPlatform,
    private val notifier: AnalyticsChangeNotifier<OnParamsLoadedListener>
) : OnConfigStatusChangedListener {
    override fun onFetchComplete() {
        umRemoteConfig.activeFetchConfig()
        ConfigLog.info("Umeng Remote Config Fetch Complete!")
    }

    override fun onActiveComplete() {
        platform.initParamsConfig()
        // This block runs after the success log below, since it is only posted here.
        AnalyticsMemoryHandler.postDelay {
            platform.setLoadState(2)
            ConfigLog.info("onParamsLoaded")
            notifier.notifyListeners { it.onParamsLoaded() }
            // The single listener held by EwConfigSDK is called after the registered ones, and it
            // is skipped when null.
            EwConfigSDK.getOnParamsListener()?.onParamsLoaded()
        }
        ConfigLog.info("initialize Umeng Remote Config Success!")
    }
}
