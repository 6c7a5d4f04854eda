/*
 * Keeps process-wide SDK state in a singleton. init stores the application context, opens the
 * ixtafen_core preferences and records the first-start time, and the getters read that state back.
 * init must run before getContext or getAppInfo, because both read lateinit fields that throw
 * until it has run. SdkLocalConfig exists from the start and is filled through its chained
 * setters.
 */
package com.ixtafen.lib.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.format.DateUtils
import com.ixtafen.lib.core.tools.SharedPreferencesHelper

class PluginConfig {
    var isYFEvent: Boolean = false
}

class SdkLocalConfig {
    internal var appId = ""
    internal var channelName: String? = null
    val pluginConfig = PluginConfig()

    fun setIxtafenAppId(appId: String) = apply { this.appId = appId }

    fun setChannel(channel: String) = apply { channelName = channel }
}

/** @param days 距首次启动的天数 */
class AppInfo(val days: Int)

@SuppressLint("StaticFieldLeak")
object IxtafenCore {
    private lateinit var context: Context
    private val sdkLocalConfig = SdkLocalConfig()

    private lateinit var shared: SharedPreferencesHelper

    @JvmStatic
    fun init(application: Application) {
        context = application.applicationContext
        shared = SharedPreferencesHelper(context, "ixtafen_core")
        // A stored 0 means the key is absent, so only the first init writes it and later inits
        // keep the original first-start time.
        if (shared.get("first_start", 0L) == 0L) shared["first_start"] = System.currentTimeMillis()
    }

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun getSdkLocalConfig() = sdkLocalConfig

    @JvmStatic
    fun getIxtafenAppId() = sdkLocalConfig.appId

    @JvmStatic
    fun getChannel() = sdkLocalConfig.channelName

    @JvmStatic
    fun getAppInfo() = AppInfo(((System.currentTimeMillis() - shared.get("first_start", 0L)) / DateUtils.DAY_IN_MILLIS).toInt())
}
