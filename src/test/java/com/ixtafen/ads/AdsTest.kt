/*
 * Robolectric tests of the ad layer, driven through the game-facing Ads and SdkX calls. They cover
 * rewarded and interstitial results, load retry timing, the channel-dependent reload delay, banner
 * placement and cooldown, the splash on return from background, disabling ads, and how network
 * info is merged into an Ad. Each test starts from freshSdk, and start() runs the launch flow so
 * that its deferred init creates the ads. Listener calls are recorded as "method:type" strings and
 * show results in arrival order. idle advances the main looper so that delayed loads and timers
 * fire.
 */
package com.ixtafen.ads

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.LaunchAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val events = mutableListOf<String>()
    private val results = mutableListOf<AdResult>()
    /**
     * A dynamic proxy implements every AdListener method at once. Each call records the method
     * name and the type of the Ad passed as the first argument.
     */
    private val listener = Proxy.newProxyInstance(AdListener::class.java.classLoader, arrayOf(AdListener::class.java)) { _, m, args ->
        events += "${m.name}:${(args[0] as Ad).type}"; null
    } as AdListener

    /** The game's start: SdkX.init, launchFlow (its deferInit runs Ads.init), activity shown. */
    private fun start(channel: String = ""): AppCompatActivity {
        // The listener is set before the flow runs, so callbacks from the first loads started by
        // deferred init are recorded too.
        freshSdk(channel)
        Ads.setAdListener(listener)
        val c = activity()
        // The flow runs only the LOGIN step, and its results are ignored here.
        SdkX.launchFlow(c.get(), listOf(LaunchAction.LOGIN)) { _, _ -> }
        // Starting, resuming and showing the activity, then draining the looper, lets the flow
        // finish and the first ads load.
        c.start().resume().visible(); idle()
        return c.get()
    }
    /**
     * Every show appends its AdResult to results, so assertions compare the whole sequence of
     * outcomes.
     */
    private fun show(type: AdType) { Ads.showAd(type) { results += it }; idle() }
    /**
     * single() throws unless exactly one banner view sits in the activity's view tree.
     */
    private fun banner(a: AppCompatActivity) = a.window.decorView.all<ATBannerView>().single()
    /**
     * Stepping the process lifecycle RESUMED, CREATED, RESUMED is how going to the background and
     * coming back looks to ProcessLifecycleOwner observers such as the splash ad.
     */
    private fun backgroundAndBack() = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).run {
        currentState = Lifecycle.State.RESUMED; currentState = Lifecycle.State.CREATED; currentState = Lifecycle.State.RESUMED; idle()
    }

    /**
     * The first video is watched to the end and gives REWARD. The second closes early and gives
     * COMPLETE without a reward. The third finds nothing loaded, because the reload failed, and
     * gives FAIL. The result is one reward event and two close events.
     */
    @Test fun rewardedGivesRewardCompleteOrFailAndSendsLtvEvents() {
        start()
        assertTrue(Ads.hasAd(AdType.VIDEO))
        show(AdType.VIDEO)
        ATSDK.watchVideosToEnd = false
        ATSDK.failNextLoads = 1 // the reload after the next close fails: none loaded
        show(AdType.VIDEO) // closed before its end
        show(AdType.VIDEO)
        assertEquals(listOf(AdResult.REWARD, AdResult.COMPLETE, AdResult.FAIL), results)
        assertEquals(1, events.count { it == "onAdRewarded:VIDEO" })
        assertEquals(2, events.count { it == "onAdClosed:VIDEO" })
        // a loaded video that fails to play: FAIL to the show's callback, and another is loaded
        idle(64)
        ATSDK.failNextPlays = 1
        show(AdType.VIDEO)
        assertEquals(AdResult.FAIL, results.last())
        assertEquals(1, events.count { it == "onAdFailedToShow:VIDEO" })
        assertTrue(Ads.hasAd(AdType.VIDEO))
        // The latest Adjust event tagged as a video carries token ltv001. Its other parameters are
        // compared with ad_adtype and ad_date removed.
        val ltv = adjustEvents.last { it.callbackParameters["ad_adtype"] == "video" }
        assertEquals("ltv001", ltv.eventToken)
        assertEquals(mapOf("ad_pid" to "video_1", "ad_adnet" to "TopOnAdx", "ad_event" to "1"), ltv.callbackParameters - "ad_adtype" - "ad_date")
        // interstitial: COMPLETE on close, reloaded at once outside the "mmy" channel
        show(AdType.INTERSTITIAL)
        assertEquals(AdResult.COMPLETE, results.last())
        assertTrue(Ads.hasAd(AdType.INTERSTITIAL))
    }

    /**
     * Nine forced failures are the first load plus eight retries. The delay between attempts goes
     * 1, 2, 4, 8, 16, 32, 64 seconds and then stays at 64. Each step checks that nothing fires 1
     * ms early and that exactly one failure fires on time.
     */
    @Test fun failedLoadRetriesAfterDoublingDelaysCappedAtMaxRetryCount() {
        freshSdk()
        ATSDK.init(activity().get(), "app", "key")
        ATSDK.failNextLoads = 9
        val ad = RewardedAd(activity().get(), "r1", listener)
        ad.loadAd(); idle()
        for (seconds in listOf(1L, 2, 4, 8, 16, 32, 64, 64)) {
            val fails = events.size
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 1))
            assertEquals(fails, events.size)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            assertEquals(fails + 1, events.size)
        }
        // The tenth attempt, after another 64 seconds, succeeds.
        idle(64)
        assertTrue(ad.isLoaded())
        // Only the first distinct event is checked, and it must be a load failure.
        assertEquals(listOf("onAdFailedToLoad:VIDEO"), events.distinct().take(1))
    }

    /**
     * In the mmy channel a shown interstitial is not reloaded at once. It becomes available again
     * 180 seconds after the show.
     */
    @Test fun interstitialInMmyChannelWaitsThreeMinutesAfterAShow() {
        start("mmy")
        show(AdType.INTERSTITIAL)
        assertEquals(listOf(AdResult.COMPLETE), results)
        assertFalse(Ads.hasAd(AdType.INTERSTITIAL))
        idle(180)
        assertTrue(Ads.hasAd(AdType.INTERSTITIAL))
    }

    @Test fun bannerGravityHideShowAndCloseCooldown() {
        val a = start("mmy")
        Ads.showBanner(Gravity.TOP); idle()
        val view = banner(a)
        // The requested vertical gravity is combined with CENTER, so the banner sits centred
        // horizontally.
        assertEquals(Gravity.TOP or Gravity.CENTER, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        assertTrue(events.contains("onAdShown:BANNER"))
        Ads.hideBanner(); idle()
        assertEquals(View.GONE, view.visibility)
        show(AdType.BANNER)
        assertEquals(View.VISIBLE, view.visibility)
        view.getChildAt(0).performClick(); idle() // the user closes it: "mmy" waits 3 minutes
        assertTrue(events.contains("onAdClosed:BANNER") && a.window.decorView.all<ATBannerView>().none { it.parent != null && it === view })
        // This show falls inside the three-minute cooldown and gives FAIL. After 180 seconds a new
        // banner shows and gives COMPLETE.
        show(AdType.BANNER)
        idle(180)
        show(AdType.BANNER)
        assertEquals(listOf(AdResult.COMPLETE, AdResult.FAIL, AdResult.COMPLETE), results)
        assertEquals(View.VISIBLE, banner(a).visibility)
        // The banner height is the screen width divided by 6.4, truncated. For example, 1080 px
        // gives 168.
        assertEquals((a.resources.displayMetrics.widthPixels / 6.4f).toInt(), Ads.getBannerHeight())
    }

    @Test fun splashShowsAfterTheFlowAndOnReturnUnlessSkippedOnce() {
        val a = start()
        // Four seconds of looper time lets the splash show once after the flow.
        idle(4)
        assertEquals(1, events.count { it == "onAdShown:SPLASH" })
        backgroundAndBack()
        assertEquals(2, events.count { it == "onAdShown:SPLASH" })
        // The skip covers exactly one return; the return after it shows the splash again.
        Ads.skipSplashAdOnce()
        backgroundAndBack()
        assertEquals(2, events.count { it == "onAdShown:SPLASH" })
        backgroundAndBack()
        assertEquals(3, events.count { it == "onAdShown:SPLASH" })
        // another activity is current: the splash does not show, and the banner it hid comes back
        Ads.showBanner(Gravity.TOP); idle()
        // currentActivity is the SDK's record of the foreground activity. Pointing it at another
        // activity is what keeps the splash from showing here.
        currentActivity = activity().get()
        backgroundAndBack()
        assertEquals(3, events.count { it == "onAdShown:SPLASH" })
        assertEquals(View.VISIBLE, banner(a).visibility)
    }

    /**
     * disableAd with a type blocks only that type. With null it blocks every type, and the splash
     * then no longer shows on return.
     */
    @Test fun disableAdForOneTypeAndForAll() {
        start()
        Ads.disableAd(AdType.VIDEO)
        show(AdType.VIDEO)
        assertEquals(listOf(AdResult.FAIL), results)
        assertTrue(Ads.hasAd(AdType.INTERSTITIAL) && !Ads.hasAd(AdType.VIDEO))
        Ads.disableAd(null)
        assertTrue(AdType.values().none { Ads.hasAd(it) })
        val shown = events.count { it == "onAdShown:SPLASH" }
        backgroundAndBack()
        assertEquals(shown, events.count { it == "onAdShown:SPLASH" })
    }

    /**
     * merge copies the placement id and revenue from ATAdInfo and turns the firm id into a network
     * name. Revenue is divided by 1000, so 2500.0 becomes 2.5. An unknown firm id 99 becomes
     * "unknown 99", and a null placement becomes an empty unit id.
     */
    @Test fun mergeMapsTheNetworkFirmId() {
        val ad = Ad(AdType.VIDEO, "topon", "u1")
        assertEquals(Ad(AdType.VIDEO, "Toutiao", "u1", "p9", AdRevenue(2.5, "CNY"), null), ad.merge(ATAdInfo(15, "p9", 2500.0, "CNY")).copy(extra = null))
        assertEquals("unknown 99" to "", ad.merge(ATAdInfo(99, null, 0.0, null)).let { it.network to it.networkAdUnitId })
    }
}
