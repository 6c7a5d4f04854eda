/*
 * Reads online parameters from Umeng's remote config and keeps every non-empty value in a
 * process-wide concurrent map until cleanCache empties it. init only hands the application to
 * IxtafenCore.init.
 */
package com.ixtafen.service.core

import android.app.Application
import android.content.Context
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.service.core.info.ValueInfo
import com.umeng.cconfig.UMRemoteConfig
import java.util.concurrent.ConcurrentHashMap

/** 在线参数：取自友盟远程配置（与SdkX.getOnlineParam相同），读到的值缓存到cleanCache */
object IxtafenServiceConfig {
    private val cache = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun init(context: Context) {
        IxtafenCore.init(context.applicationContext as Application)
    }

    @JvmStatic
    fun getParam(key: String, callback: (ValueInfo?) -> Unit) {
        // A cached value always wins. An empty remote value is passed on but not cached, so the
        // next call asks the remote config again. A null value reaches the callback as null.
        val value = cache[key] ?: UMRemoteConfig.getInstance().getConfigValue(key)?.also { if (it.isNotEmpty()) cache[key] = it }
        // The callback runs synchronously on the caller's thread, before getParam returns.
        callback(value?.let { ValueInfo(it) })
    }

    @JvmStatic
    fun cleanCache() = cache.clear()
}
