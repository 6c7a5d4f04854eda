/*
 * Shared state and helpers of the ad SDK. readSdkxStrings must run first: it stores the
 * Application and caches the sdkX_* string resources that getSdkXString, isDummy, the analytics
 * and Adjust setup and uniqueId all read. Before that call, isTest is false and uniqueId throws.
 * The file also tracks the current activity and the network state, starts analytics and
 * attribution, shows the policy pages and merges ATAdInfo into Ad records with revenue.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.anythink.core.api.ATAdInfo
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.config.platform.UmengPlatform
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdRevenue
import com.umeng.commonsdk.UMConfigure
import java.util.UUID

private const val TAG = "SdkX"
/**
 * Only these names are looked up; a name the app does not define stays absent from the cache.
 */
private val sdkxKeys = listOf(
    "sdkX_appId", "sdkX_appKey", "sdkX_videoId", "sdkX_interstitialId", "sdkX_bannerId", "sdkX_splashId", "sdkX_adLtvKey",
    "sdkX_single_activity", "sdkX_anti_addiction", "sdkX_policy_checkbox", "sdkX_ixtafen_app_id", "sdkX_ixtafen_app_secret",
    "sdkX_umeng_key", "sdkX_adjust_token",
)
private val sdkxStrings = mutableMapOf<String, String>()
private lateinit var app: Application

/** Reads the app's sdkX_* string resources (looked up by name). */
fun readSdkxStrings(application: Application) {
    app = application
    // Clearing first means a repeated call drops values that no longer resolve.
    sdkxStrings.clear()
    sdkxKeys.forEach { key ->
        val id = application.resources.getIdentifier(key, "string", application.packageName)
        if (id != 0) sdkxStrings[key] = application.getString(id)
    }
}

/**
 * A missing key gives an empty string, which isValid counts as not set.
 */
fun getSdkXString(key: String): String = sdkxStrings[key] ?: ""

/**
 * Null, empty and whitespace-only values all count as invalid.
 */
fun isValid(value: String?): Boolean = !value.isNullOrBlank()

/**
 * The JvmName keeps this extension from clashing on the JVM with isValid(String?), which has the
 * same signature.
 */
@JvmName("isValidString")
fun String?.isValid(): Boolean = isValid(this)

fun String?.isNotValid(): Boolean = !isValid(this)

/**
 * False until readSdkxStrings has stored the app; after that, true only for a debuggable build.
 * The infix and binds tighter than !=, so the flag is masked before the comparison.
 */
fun isTest(): Boolean = ::app.isInitialized && app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

val isLoggable: Boolean get() = isTest()

/**
 * Info logs appear only in debuggable builds, while loge always logs.
 */
fun log(msg: String) { if (isLoggable) Log.i(TAG, msg) }

fun loge(msg: String) { Log.e(TAG, msg) }

/**
 * Reading it before it is set throws; currentActivityOrNull reads it without that risk.
 */
lateinit var currentActivity: Activity

/** The current activity, or null before any launchFlow. */
val currentActivityOrNull: Activity? get() = if (::currentActivity.isInitialized) currentActivity else null

val handler = Handler(Looper.getMainLooper())

const val initRetryCount = 0
const val maxRetryCount = 6

var skipSplashAdOnce = false

/** Without the ad network's app id there is no ad network: ads stay dummies. */
val isDummy: Boolean get() = getSdkXString("sdkX_appId").isNotValid()

/**
 * Every stored SDK value lives in the private preferences file named sdkx.
 */
fun Context.prefs(): SharedPreferences = getSharedPreferences("sdkx", Context.MODE_PRIVATE)

private var networkAvailable = false

/**
 * The starting value comes from the active network at registration; after that, the
 * default-network callback keeps it current.
 */
fun registerNetworkCallback(application: Application) {
    val cm = application.getSystemService(ConnectivityManager::class.java)!!
    @Suppress("DEPRECATION")
    networkAvailable = cm.activeNetworkInfo?.isConnected == true
    cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) { networkAvailable = true }
        override fun onLost(network: Network) { networkAvailable = false }
    })
}

fun checkNetwork(context: Context): Boolean = networkAvailable

/** Starts the YF tracker and, with [withUmeng], Umeng (pre-init until the policy is accepted) and its remote config. */
fun initAnalysis(application: Application, debug: Boolean, withUmeng: Boolean) {
    YFDataAgent.init(application)
    if (withUmeng) {
        UMConfigure.setLogEnabled(debug)
        UMConfigure.preInit(application, getSdkXString("sdkX_umeng_key"), SdkX.getChannel())
        UmengPlatform(application).init()
    }
}

fun isEventTrackerInited(): Boolean = YFDataAgent.isInited

/**
 * The value is sent in its toString form.
 */
fun yfSetUserProperty(key: String, value: Any) = YFDataAgent.trackUserSet(mapOf(key to value.toString()))

fun AppCompatActivity.initUmeng() {
    // Records the policy grant, then runs the full init with the same key and channel that preInit
    // used.
    UMConfigure.submitPolicyGrantResult(this, true)
    UMConfigure.init(this, getSdkXString("sdkX_umeng_key"), SdkX.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")
}

fun AppCompatActivity.initAdjust() {
    // Debuggable builds report to Adjust's sandbox environment, all others to production.
    val env = if (isTest()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
    Adjust.onCreate(AdjustConfig(application, getSdkXString("sdkX_adjust_token"), env))
    // Adjust's resume and pause follow the whole process moving to the foreground or background,
    // not each single activity.
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) Adjust.onResume() else if (event == Lifecycle.Event.ON_PAUSE) Adjust.onPause()
    })
}

val uniqueId: String
    get() = app.prefs().getString("uniqueId", null) ?: UUID.randomUUID().toString().also { app.prefs().edit { putString("uniqueId", it) } }

/** Shows the privacy policy (true) or the terms (false) in a dialog. */
fun showDialog(context: Context, isPrivacy: Boolean) {
    val url = if (isPrivacy) "https://www.studio.example/privacy/" else "https://www.studio.example/terms/"
    // The WebView loads the page inside the dialog; the OK button only dismisses it.
    AlertDialog.Builder(context).setView(WebView(context).apply { loadUrl(url) }).setPositiveButton(android.R.string.ok, null).show()
}

/**
 * Ids not listed come back as "unknown <id>", so the raw id still reaches the reports.
 */
private fun networkName(atAdInfo: ATAdInfo): String {
    // Matches networkFirmId against the listed ids. Ids that are not listed, such as 18 or 20,
    // fall to else, so 18 gives "unknown 18".
    return when (atAdInfo.networkFirmId) {
        1 -> "facebook"
        2 -> "admob"
        3 -> "inmobi"
        4 -> "Flurry"
        5 -> "applovin"
        6 -> "Mintegral"
        7 -> "mopub"
        8 -> "Tencent"
        9 -> "chartboost"
        10 -> "tapjoy"
        11 -> "ironsource"
        12 -> "unity"
        13 -> "vungle"
        14 -> "adcolony"
        15 -> "Toutiao"
        16 -> "JuLiangChuanMei"
        17 -> "Oneway"
        19 -> "JinShanYun"
        21 -> "appnext"
        22 -> "Baidu"
        23 -> "Nend"
        24 -> "Maio"
        25 -> "StartApp"
        26 -> "SuperAwesome"
        28 -> "kuaishou"
        29 -> "sigmob"
        32 -> "myTarget"
        35 -> "MyOffer"
        36 -> "Ogury"
        37 -> "fyber"
        39 -> "Huawei"
        45 -> "Kidoz"
        66 -> "TopOnAdx"
        else -> "unknown ${atAdInfo.networkFirmId}"
    }
}

/**
 * copy leaves the base ad unchanged, so each event merges its own ad info.
 */
fun Ad.merge(atAdInfo: ATAdInfo): Ad {
    // ecpm is revenue per thousand impressions, so dividing by 1000 gives one impression's
    // revenue: ecpm 12.0 becomes 0.012. A null placement id or currency becomes an empty string,
    // and the whole ATAdInfo is passed on as extra.
    return copy(
        network = networkName(atAdInfo),
        networkAdUnitId = atAdInfo.networkPlacementId.orEmpty(),
        revenue = AdRevenue(atAdInfo.ecpm / 1000.0, atAdInfo.currency.orEmpty()),
        extra = atAdInfo,
    )
}
