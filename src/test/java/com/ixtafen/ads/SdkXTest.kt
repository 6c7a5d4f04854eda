/*
 * Robolectric tests of SdkX's launch flow and its helpers: the policy, real-name and game-time
 * dialogs, the permission request, the channel fallback, event routing to each analytics end
 * point, and opening the policy links. launch() builds an activity, starts the flow with the given
 * steps and records every (action, ok) pair the callback reports. Dialogs are driven by clicking
 * buttons on the latest AlertDialog. Real-name and game-time outcomes depend on the saved policy
 * prefs and on EwPolicySDK.now, which at() pins to a chosen weekday and hour.
 */
package com.ixtafen.ads

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.anythink.core.api.ATSDK
import com.bytedance.hume.readapk.HumeSDK
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SdkXTest {
    private val results = mutableListOf<Pair<LaunchAction, Boolean>>()
    /**
     * results stays empty while the flow is waiting on a dialog or has been stopped. null passes
     * the default list of steps.
     */
    private fun launch(actions: List<LaunchAction>?) = activity().also { c ->
        SdkX.launchFlow(c.get(), actions) { a, ok -> results += a to ok }
        c.start().resume(); idle()
    }
    private fun authenticate(idNumber: String) = dialog().run {
        // The first two EditTexts in the dialog's view tree are taken as the name field and the ID
        // field, in that order.
        val (name, id) = window!!.decorView.all<EditText>()
        name.setText("张三"); id.setText(idNumber)
        click(BUTTON_POSITIVE)
    }
    /**
     * Pins the policy clock to minute 30 of the given hour, on the first matching weekday on or
     * after a fixed starting day.
     */
    private fun at(day: Int, hour: Int) {
        val c = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 1, hour, 30) }
        while (c.get(Calendar.DAY_OF_WEEK) != day) c.add(Calendar.DAY_OF_MONTH, 1)
        EwPolicySDK.now = { c.timeInMillis }
    }

    /**
     * With the default steps, the policy dialog comes first and the real-name dialog after it.
     * Accepting both ends the flow with one CHECK_GAME_TIME success, initialised ads, and the age
     * stored as majority.
     */
    @Test fun launchFlowAcceptedRunsEveryStepThenInitsOnce() {
        val app = freshSdk()
        launch(null)
        assertEquals("用户协议与隐私政策", shadowOf(dialog()).title)
        dialog().click(BUTTON_POSITIVE)
        authenticate("11010519491231002X")
        assertEquals(listOf(LaunchAction.CHECK_GAME_TIME to true), results)
        // HumeSDK.channel is empty after freshSdk, so the ad SDK gets the fallback channel jrtt.
        assertEquals("example_app" to "jrtt", ATSDK.appId to ATSDK.channel)
        assertTrue(SdkX.isDeferInit && Ads.hasAd(com.ixtafen.sdkx.AdType.VIDEO))
        assertEquals("majority", YFDataAgent.userProperties["age"])
        assertEquals("11010519491231002X", EwPolicySDK.realNameAuthVerifiedId(activity().get()))
        // accepted and authenticated: the next launch asks nothing
        launch(null)
        assertEquals(2, results.size)
        assertTrue(app.prefs().getBoolean("hasCheckRealName", false))
    }

    /**
     * The steps run in the order listed. Skipping real name stores age "skip" and continues.
     * Refusing the policy ends the flow with no result and no deferred init. In the second run,
     * the negative button on real name exits.
     */
    @Test fun refusedStepStopsTheChainAndStepsRunInTheGivenOrder() {
        freshSdk()
        launch(listOf(LaunchAction.CHECK_REAL_NAME, LaunchAction.SHOW_POLICY, LaunchAction.LOGIN))
        assertEquals("实名认证", shadowOf(dialog()).title)
        dialog().click(BUTTON_NEUTRAL) // skip real name: goes on
        assertEquals("skip", YFDataAgent.userProperties["age"])
        dialog().click(BUTTON_NEGATIVE) // refuse the policy: stops
        assertTrue(results.isEmpty())
        assertFalse(SdkX.isDeferInit)
        launch(listOf(LaunchAction.CHECK_REAL_NAME, LaunchAction.CHECK_REAL_NAME))
        dialog().click(BUTTON_NEGATIVE) // exit real name: stops
        assertTrue(results.isEmpty())
    }

    /**
     * An ID one character short keeps the dialog open with no answer. An ID whose birth year is
     * twelve years before the current year is accepted and reported as school age. Cancelling a
     * second dialog reports false, false.
     */
    @Test fun realNameDialogChecksTheIdAndTellsSchoolAge() {
        freshSdk()
        val a = activity().get()
        val answers = mutableListOf<Pair<Boolean, Boolean>>()
        SdkX.showRealNameAuthDialog(a) { ok, school -> answers += ok to school }
        idle()
        authenticate("11010519491231002") // too short: stays open
        assertTrue(dialog().isShowing && answers.isEmpty())
        // The ID is built around this year, so the holder is always twelve whatever year the test
        // runs.
        val birth = Calendar.getInstance().get(Calendar.YEAR) - 12
        authenticate("110105${birth}01010011")
        assertEquals(listOf(true to true), answers)
        assertTrue(EwPolicySDK.isSchoolAge(a))
        SdkX.showRealNameAuthDialog(a) { ok, school -> answers += ok to school }
        idle(); dialog().click(BUTTON_NEGATIVE)
        assertEquals(false to false, answers.last())
    }

    @Test fun gameTimeStepStopsMinorsOutsideGameTime() {
        val app = freshSdk()
        // commit writes synchronously, so the authed flag and age 15 are stored before the
        // game-time checks read them.
        EwPolicySDK.prefs(app).edit().putBoolean("authed", true).putInt("age", 15).commit()
        at(Calendar.MONDAY, 10)
        assertFalse(SdkX.isGameTime())
        // before any launchFlow the health tips show on a resumed activity, and exiting does nothing
        activity().start().resume(); idle()
        dialog().click(BUTTON_POSITIVE)
        launch(listOf(LaunchAction.CHECK_GAME_TIME))
        assertEquals("健康游戏提示", shadowOf(dialog()).title)
        dialog().click(BUTTON_POSITIVE) // the only way out: exit
        assertTrue(results.isEmpty())
        // At Saturday 20:30, checkGameTime returns false and the CHECK_GAME_TIME step passes with
        // true.
        at(Calendar.SATURDAY, 20)
        assertFalse(SdkX.checkGameTime(app) {})
        launch(listOf(LaunchAction.CHECK_GAME_TIME))
        assertEquals(listOf(LaunchAction.CHECK_GAME_TIME to true), results)
        // freshSdk does not reset these prefs, so the test clears them itself.
        EwPolicySDK.prefs(app).edit().clear().commit()
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested, because freshSdk already granted INTERNET. The
     * step reports only after the answer, and a denial still counts as success. A second launch
     * requests nothing and still reports.
     */
    @Test fun permissionsAreAskedOncePerInstall() {
        freshSdk()
        val c = launch(listOf(LaunchAction.CHECK_PERMISSIONS))
        val request = shadowOf(c.get()).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertTrue(results.isEmpty())
        c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(listOf(LaunchAction.CHECK_PERMISSIONS to true), results)
        val second = launch(listOf(LaunchAction.CHECK_PERMISSIONS))
        assertNull(shadowOf(second.get()).lastRequestedPermission)
        assertEquals(2, results.size)
    }

    /**
     * An empty channel and the literal string "null" both fall back to jrtt. An unknown online
     * parameter reads as an empty string.
     */
    @Test fun channelFallsBackToJrtt() {
        freshSdk()
        assertEquals("jrtt", SdkX.getChannel())
        HumeSDK.channel = "null"
        assertEquals("jrtt", SdkX.getChannel())
        HumeSDK.channel = "mmy"
        assertEquals("mmy", SdkX.getChannel())
        assertEquals("", SdkX.getOnlineParam("no_such_param"))
    }

    /**
     * YF receives the name with its map, and Adjust receives the name as its event token. YF user
     * properties are stored as strings, so 2 becomes "2".
     */
    @Test fun trackEventGoesToEachEndPoint() {
        freshSdk()
        launch(listOf(LaunchAction.LOGIN)) // deferInit starts Adjust and Umeng
        SdkX.trackEvent(EventEndPoint.YF, "level_up", mapOf("level" to 3))
        SdkX.trackEvent(EventEndPoint.ADJUST, "ev01", null)
        SdkX.trackEvent(EventEndPoint.UMENG, "level_up", mapOf("level" to 3))
        SdkX.trackEvent(EventEndPoint.UMENG, "start", null)
        SdkX.setUserProperty(EventEndPoint.YF, "vip", 2)
        assertEquals(listOf("level_up" to mapOf("level" to 3)), YFDataAgent.events)
        assertEquals("ev01", adjustEvents.last().eventToken)
        assertEquals("2", YFDataAgent.userProperties["vip"])
    }

    /**
     * While no installed app resolves the VIEW intent for a link, neither showPrivatePolicy nor
     * showTerms starts anything. Once a resolver is registered for each URL, showTerms starts it.
     */
    @Test fun policyAndTermsOpenOnlyWithAnAppForTheLink() {
        freshSdk()
        val a = activity().get()
        SdkX.showPrivatePolicy(a); SdkX.showTerms(a)
        assertNull(shadowOf(a).nextStartedActivity)
        listOf("privacy", "terms").forEach {
            shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/$it/")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        }
        SdkX.showTerms(a)
        assertEquals("https://www.studio.example/terms/", shadowOf(a).nextStartedActivity.dataString)
        // the links of the policy dialog (its context is no activity) open in a dialog, once per quick double tap
        SdkX.launchFlow(a, listOf(LaunchAction.SHOW_POLICY)) { _, _ -> }
        idle()
        val text = dialog().window!!.decorView.all<TextView>().first { it.text is Spanned }
        val span = (text.text as Spanned).getSpans(0, text.length(), ThrottledUrlSpan::class.java).last()
        // The two onClick calls run back to back with no looper time between them, so only one
        // WebView dialog opens.
        idle(1); span.onClick(text); span.onClick(text)
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().count { it.window!!.decorView.all<WebView>().isNotEmpty() })
        assertEquals("https://www.studio.example/privacy/", shadowOf(dialog().window!!.decorView.all<WebView>()[0]).lastLoadedUrl)
    }
}
