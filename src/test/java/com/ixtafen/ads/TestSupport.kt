/*
 * Shared test helpers. freshSdk returns the SDK's singletons to a first-run state through
 * reflection, replaces Adjust's activity handler with a recording proxy, and reruns SdkX.init. The
 * other helpers build activities, advance the main looper, fetch the latest dialog and walk view
 * trees. This state lives in static fields that persist across tests in the same JVM, so each test
 * calls freshSdk before it touches the SDK.
 */
package com.ixtafen.ads

import android.app.AlertDialog
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.IActivityHandler
import com.anythink.core.api.ATSDK
import com.bytedance.hume.readapk.HumeSDK
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.policy.dialog.HealthTipsDialog
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.Shadows
import android.os.Looper
import java.lang.reflect.Proxy

/** Events that reach Adjust's activity handler (a recording handler put in place of Adjust's own). */
val adjustEvents = mutableListOf<AdjustEvent>()

/** A fresh SDK: state of the objects from earlier tests dropped, SdkX.init run on the test's application. */
fun freshSdk(channel: String = ""): Application {
    val app = ApplicationProvider.getApplicationContext<Application>()
    app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")?.close()
    // The proxy records the AdjustEvent of each trackEvent call. It answers false for methods
    // returning a primitive boolean and null for the rest.
    AdjustFactory::class.java.getDeclaredField("activityHandler").apply { isAccessible = true }.set(null,
        Proxy.newProxyInstance(IActivityHandler::class.java.classLoader, arrayOf(IActivityHandler::class.java)) { _, m, args ->
            if (m.name == "trackEvent") adjustEvents += args[0] as AdjustEvent
            if (m.returnType == java.lang.Boolean.TYPE) false else null
        })
    // The event list is cleared after the handler is swapped, so each test sees only its own
    // Adjust events.
    adjustEvents.clear()
    Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET) // a normal permission, granted on install
    (Ads::class.java.getDeclaredField("splashAd").apply { isAccessible = true }.get(null) as SplashAd?)
        ?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
    // getDeclaredField throws NoSuchFieldException if any listed name is not a field declared on
    // Ads.
    mapOf("inited" to false, "rewardedAd" to null, "interstitialAd" to null, "bannerAd" to null, "splashAd" to null,
        "isBannerShow" to false, "firstLaunch" to true).forEach { (f, v) -> Ads::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, v) }
    Ads.lastBannerGravity = -1
    (Ads::class.java.getDeclaredField("disableAds").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
    SdkX.isDeferInit = false
    // currentActivity is a top-level property, so its static field belongs to the UtilsKt file
    // class.
    Class.forName("com.ixtafen.ads.UtilsKt").getDeclaredField("currentActivity").apply { isAccessible = true }.set(null, null)
    skipSplashAdOnce = false
    HealthTipsDialog.hasShowingDialog = false
    HumeSDK.channel = channel
    ATSDK.failNextLoads = 0
    ATSDK.watchVideosToEnd = true
    ATSDK.failNextPlays = 0
    YFDataAgent.events.clear(); YFDataAgent.userProperties.clear()
    // Restores the real clock after tests that pinned it with at().
    com.ixtafen.policy.EwPolicySDK.now = { System.currentTimeMillis() }
    // Init runs last, after every reset, so it sees the test's channel and the cleared flags.
    SdkX.init(app)
    return app
}

/**
 * The activity is only created; callers decide when to start, resume or show it.
 */
fun activity(): ActivityController<AppCompatActivity> = Robolectric.buildActivity(AppCompatActivity::class.java).create()

/**
 * Runs whatever becomes due on the main looper within the given seconds of simulated time. With 0
 * it runs only what is already due.
 */
fun idle(seconds: Long = 0) = Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))

fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

/**
 * Drains the looper after the click, so effects posted by the button are visible to the next
 * assertion.
 */
fun AlertDialog.click(which: Int) { getButton(which).performClick(); idle() }

/**
 * Lists the view first and then its descendants, depth-first in child order.
 */
fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

inline fun <reified T : View> View.all(): List<T> = views().filterIsInstance<T>()
