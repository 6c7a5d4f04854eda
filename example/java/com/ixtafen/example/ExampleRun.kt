/*
 * Runs the example game from start to finish under Robolectric and plays the player's part. It
 * serves an update popup through the remote config, launches ExampleActivity, accepts the privacy
 * and real-name dialogs, and closes the popup. It then logs in with an SMS code on the Compose
 * login screen, plays ads, sends the app to the background and back, pays by both payment paths
 * and completes an APK download. Every step advances the paused main looper with idle or waitFor,
 * because Robolectric runs posted work only when the looper is moved on. The steps follow the
 * order in which the game shows its dialogs.
 */
package com.ixtafen.example

import android.app.DownloadManager
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ixtafen.lib.pay.IIxtafenPayActivity
import com.shlogin.sdk.OneKeyLoginManager
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandIn
import java.io.File
import java.time.Duration
import com.ixtafen.lib.pay.R as PayR

/** Starts the example game under Robolectric (the Android host) and plays its user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {
    /**
     * An empty Compose rule launches no activity; it finds Compose nodes in whatever activity is
     * showing.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Advances the paused main looper by ms and runs every task that falls due in that time; with
     * the default 0 it runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each round advances the looper by 100 ms and sleeps 10 ms of real time, so both posted tasks
     * and background threads can make progress. Fails after 15 seconds of wall-clock time.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "the game did not get there in 15 s" }
            idle(100)
            Thread.sleep(10)
        }
    }

    /**
     * Gives false instead of throwing when no Compose hierarchy exists yet, for example before the
     * login screen appears.
     */
    private fun shown(text: String) = runCatching { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    /**
     * Walks the views depth first in child order; a view that is neither an EditText nor a
     * ViewGroup gives an empty list.
     */
    private fun View.editTexts(): List<EditText> = if (this is EditText) listOf(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).editTexts() } } ?: emptyList()

    /** What the remote config serves as start_popup: an update popup. */
    private fun serveStartPopup(app: android.app.Application) {
        // getConfigValue is later compared with this exact string, so the fetched value must match
        // it character for character.
        val popup = """{"id":"v2","title":{"zh":"新版本"},"content":{"zh":"2.0 上线了"},"policies":[1],
            "redirect_button":{"title":{"zh":"去更新"},"url":"https://www.studio.example/game.apk"},
            "close_button":{"title":{"zh":"关闭"}},"remove_button":{"title":{"zh":"不再提示"}}}"""
        UMRemoteConfig.getInstance().apply {
            setConfigSettings(RemoteConfigSettings.Builder().build())
            init(app)
            // The fetch payload holds cc: a JSON array of k/v pairs, passed as a string.
            val cc = JSONArray().put(JSONObject().put("k", "start_popup").put("v", popup))
            // Umeng keeps the fetched config whose ts sorts last as text: a time, as its server sends
            handlerMessage(1, JSONObject().put("cc", cc.toString()).put("ts", System.currentTimeMillis().toString()).toString(), "")
            // Activates the fetched config so that getConfigValue returns it; waitFor then polls
            // until the popup text can be read.
            activeFetchConfig()
            waitFor { getConfigValue("start_popup") == popup }
        }
    }

    /** Android starts the pay page the game asked for; the player picks a pay way and presses pay. */
    private fun payPage(game: ExampleActivity, way: Int) {
        // nextStartedActivity removes the intent from the shadow's queue, so each payPage call
        // builds the pay page from the next pay intent the game started.
        val page = Robolectric.buildActivity(IIxtafenPayActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val ways = page.findViewById<RecyclerView>(PayR.id.recyclerView)
        println("example: pay page shows ${ways.adapter?.itemCount} pay ways, button '${page.findViewById<android.widget.TextView>(PayR.id.btPay).text}'")
        // way is a position among the RecyclerView's laid-out children; 0 picks the first pay way.
        ways.getChildAt(way).performClick()
        page.findViewById<View>(PayR.id.btPay).performClick()
        // The progress bar turning GONE marks the end of the payment attempt.
        waitFor { page.findViewById<View>(PayR.id.progressBar).visibility == View.GONE }
        println("example: the payment ended unpaid (no wallet app here); the player leaves the page")
        // Finishing the page and running the looper brings the game activity back before the next
        // step.
        page.finish()
        idle()
    }

    @Test fun run() {
        StandIn.start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Each provider is reached once by its authority and its client is closed straight away;
        // nothing is queried through it.
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")?.close()
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.resources.AndroidContextProvider")?.close()
        // INTERNET is granted through the shadow application.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        // With one-key login marked unavailable, the steps below use the phone-number login
        // screen.
        OneKeyLoginManager.getInstance().available = false
        // The popup is served before the activity starts, so the update check in afterLaunch
        // already finds it.
        serveStartPopup(app)
        // setup runs create, start, postCreate and resume; visible attaches the window so that
        // dialogs and Compose can draw.
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup().visible()
        val game = controller.get()
        idle()

        println("example: privacy policy dialog '${shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title}', the player accepts")
        // The positive button accepts the policy. After that, the latest alert dialog is the
        // real-name one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val realName = ShadowAlertDialog.getLatestAlertDialog()
        println("example: real-name dialog '${shadowOf(realName).title}', the player authenticates")
        // Destructuring takes the first two EditTexts in layout order as the name and id fields.
        // With fewer than two fields it throws IndexOutOfBoundsException.
        realName.window!!.decorView.editTexts().let { (name, id) -> name.setText("张三"); id.setText("11010519491231002X") }
        realName.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Gives posted work one second of looper time before the update popup is looked up.
        idle(1000)

        // The popup is looked up as the AlertDialog of the DialogFragment tagged
        // ixtafen_update_dialog. Both casts are nullable, so a missing popup prints null and the
        // click below is skipped.
        val popup = (game.supportFragmentManager.findFragmentByTag("ixtafen_update_dialog") as DialogFragment?)?.dialog as AlertDialog?
        println("example: update popup showing -> ${popup?.isShowing}; the player closes it")
        popup?.getButton(DialogInterface.BUTTON_NEGATIVE)?.performClick()
        idle()

        // The login screen is only used once userToken is set, so typing starts after that.
        waitFor { game.loginManager.userToken != null }
        println("example: API token fetched, login dialog showing -> ${shown("手机号登录")}")
        val phone = "13800138000"
        // Text fields are found by their set-text action: index 0 is the phone field and index 1
        // is the code field.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        rule.onNodeWithText("获取").performClick()
        // Waits until StandIn.login holds a code for this phone number, then reads it.
        waitFor { StandIn.login.smsCode(phone) != null }
        val code = StandIn.login.smsCode(phone)!!
        println("example: the player enters $phone, asks for a code, the SMS brings $code, presses 登录")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(code)
        rule.onNodeWithText("登录").performClick()
        waitFor { shown("账号关联") }
        println("example: isLogin -> ${game.loginManager.isLogin()}, settings screen showing; the player presses back")
        // Back closes the settings screen; the next wait makes sure it is gone before the ads run.
        game.onBackPressedDispatcher.onBackPressed()
        waitFor { !shown("账号关联") }

        game.watchVideo(); idle(100)
        game.showInterstitial(); idle(100)
        game.showBanner(); idle(100)
        game.hideBanner(); idle(100)
        println("example: the player leaves the game and comes back")
        // Pause and stop, then start and resume, each followed by a second of looper time, as when
        // the player leaves the game and comes back.
        controller.pause().stop(); idle(1000)
        controller.start().resume(); idle(1000)

        // buyGems makes IxtafenPay start its pay activity, which payPage then builds and drives.
        game.buyGems(); idle()
        payPage(game, 0)
        // Reading billing runs its lazy setup (productConfigs, onInit, connection) before
        // buyCoins.
        game.billing; idle()
        game.buyCoins(); idle()
        // This second payPage call takes the pay activity started by the billing purchase.
        payPage(game, 0)

        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // This request is queued first, so the game's download is the second request. Since
        // requestCount reaches 2 and the game's request is read as id 1, this first one took id 0.
        app.getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse("https://www.studio.example/x"))) // Android's ids start at 1
        game.downloadUpdate("https://www.studio.example/game.apk")
        waitFor { downloads.requestCount == 2 }
        val request = shadowOf(downloads.getRequest(1))
        // Creates a file at the request's destination, so the install step finds an APK there.
        File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeText("apk") }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // peek leaves the intent in the queue, so the next line can take it and print its data;
        // the MIME type is the Android package-archive type.
        waitFor { shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        println("example: installApk started -> ${shadowOf(app).nextStartedActivity.dataString}")
    }
}
