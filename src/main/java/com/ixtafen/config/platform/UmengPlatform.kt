/*
 * Sets up Umeng's remote config with automatic updates turned off. A ConfigStatusListener, which
 * receives the config, this platform and its notifier, handles the fetched configs. Both the
 * settings and the listener are given before config.init, and the load state starts at 0 until
 * initParamsConfig or setLoadState changes it.
 */
package com.ixtafen.config.platform

import android.content.Context
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig

/** Online params from Umeng's remote config. Load state: 0 none, 1 params set up, 2 loaded and announced. */
class UmengPlatform(private val context: Context) {
    val notifier = AnalyticsChangeNotifier<OnParamsLoadedListener>()
    private var loadState = 0

    fun init() {
        val config = UMRemoteConfig.getInstance()
        // fetched params wait for ConfigStatusListener to activate them
        config.setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build())
        config.setOnNewConfigfecthed(ConfigStatusListener(config, this, notifier))
        config.init(context)
    }

    fun initParamsConfig() { setLoadState(1) }

    fun setLoadState(state: Int) { loadState = state }
}
