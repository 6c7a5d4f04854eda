/*
 * End-to-end tests of LoginManager as a game uses it, against the login server that StandInRule
 * provides. StandIn.login gives the server-side view: issued SMS codes, the user behind a token,
 * and forced expiry. Each test starts a game with startGame, which clears the saved user, and
 * creates a manager with newManager. It then drives the Compose UI by node text or position and
 * uses waitFor to pump the main looper while network calls finish. StandIn.stop and StandIn.start
 * make the network fail in the middle of a call.
 */
package com.ixtafen.login

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ixtafen.login.api.AuthPlatform
import com.ixtafen.login.api.IxtafenApi
import com.ixtafen.standin.StandInRule
import com.shlogin.sdk.OneKeyLoginManager
import com.tencent.tauth.Tencent
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn

/** The login jobs through LoginManager as a game uses it, against the stand-in login server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * OneKeyLoginManager is a process-wide singleton, so one-key login is switched off after every
     * test; otherwise later tests would take the one-key path.
     */
    @After fun oneKeyOff() {
        OneKeyLoginManager.getInstance().available = false
    }

    @Test fun oneKeyLoginFirstThenLoggedInAnswersAtOnce() {
        // With one-key login available, showLogin uses it and gets this carrier token, so no taps
        // are needed.
        OneKeyLoginManager.getInstance().apply { available = true; token = "carrier-token-1" }
        val game = startGame()
        val manager = game.newManager()
        var result: Boolean? = null
        manager.showLogin { result = it }
        waitFor { result != null }
        assertEquals(true, result)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The server turned the carrier token into a user whose phone becomes the client id.
        assertEquals(StandIn.login.userOf(manager.userToken)!!.phone, manager.userData!!.user.clientId)
        result = null
        manager.showLogin { result = it }
        // Once logged in, showLogin calls back synchronously, which is why there is no waitFor
        // here.
        assertEquals(true, result)
    }

    @Test fun phoneAndSmsCodeLogin() {
        val manager = startGame().newManager()
        var result: Boolean? = null
        manager.showLogin { result = it }
        // The condition holds at once, so this only idles the looper once and the dialog composes.
        waitFor { true }
        val phone = "13800000001"
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        rule.onNodeWithText("获取").performClick()
        waitFor { StandIn.login.smsCode(phone) != null }
        val code = StandIn.login.smsCode(phone)!!
        val codeField = rule.onAllNodes(hasSetTextAction())[1]
        // Adding one modulo 1,000,000 and padding to six digits always gives a different code:
        // "123456" becomes "123457", and "999999" becomes "000000".
        codeField.performTextInput("%06d".format((code.toInt() + 1) % 1_000_000))
        rule.onNodeWithText("登录").performClick()
        // The wrong code leaves the dialog open with the error shown.
        waitFor { shown(LoginResult.VERIFY_CODE_WRONG.message) }
        codeField.performTextReplacement(code)
        StandIn.stop() // the network fails during the login call: a toast, and the screen takes taps again
        rule.onNodeWithText("登录").performClick()
        // The same button works again after the failure, which shows the screen took taps again.
        waitFor { shown(LoginResult.FAILED.message) }
        StandIn.start()
        // The code is still accepted after one wrong try and one failed try.
        rule.onNodeWithText("登录").performClick()
        waitFor { result != null }
        assertEquals(true, result)
        assertTrue(manager.isLogin())
        assertEquals(phone, manager.userData!!.user.clientId)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // A successful login closes the dialog.
        rule.onNodeWithText("手机号登录").assertDoesNotExist()
    }

    @Test fun wechatAndQqLogin() {
        // Both apps look installed, so tapping their icons starts the SDK flows and does not raise
        // the not-installed toasts.
        installApp("com.tencent.mm")
        installApp("com.tencent.mobileqq")
        val game = startGame()
        val manager = game.newManager()
        var result: Boolean? = null
        manager.showLogin { result = it }
        waitFor { true }
        rule.onAllNodes(hasClickAction())[5].performClick() // the WeChat icon
        wechatAnswers("wx-code-1")
        waitFor { result != null }
        assertEquals(true, result)
        // The server linked the WeChat code to the new user under the key "weixin".
        assertEquals(mapOf("weixin" to "wx-code-1"), StandIn.login.userOf(manager.userToken)!!.accounts)

        manager.logout()
        result = null
        // A new game session: logged out, so the manager fetches an API token first.
        val qqManager = game.newManager()
        qqManager.showLogin { result = it }
        waitFor { true }
        rule.onAllNodes(hasClickAction())[6].performClick() // the QQ icon
        // The QQ SDK starts its login page for a result; Robolectric records the request, and
        // receiveResult sends it back through GameActivity.onActivityResult to the manager.
        val request = shadowOf(game).nextStartedActivityForResult
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode)
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        waitFor { result != null }
        assertEquals(true, result)
        // Only the keys are compared, because the account value QQ produces is not fixed by this
        // test.
        assertEquals(setOf("qq"), StandIn.login.userOf(qqManager.userToken)!!.accounts.keys)
    }

    /**
     * This does not throw when no node matches, unlike assertExists, so it can serve as a waitFor
     * condition.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * In the merged tree a row carries its children's texts, so the label and the bind status both
     * match the clickable row node.
     */
    private fun row(name: String) = rule.onNode(hasText(name) and hasClickAction())
    /**
     * Exactly one row may match, so a status shown on some other row does not count.
     */
    private fun rowShows(name: String, text: String) = rule.onAllNodes(hasText(name) and hasClickAction() and hasText(text)).fetchSemanticsNodes().size == 1

    /** Signs a new user in on the server by SMS code (as another device would) and returns the phone. */
    private fun userWithPhone(phone: String) = runBlocking {
        // Calls IxtafenApi directly with its own API token, so the manager under test is not
        // affected.
        val api = IxtafenApi.getApiToken("app", "secret").data!!.token
        IxtafenApi.getVerifyCode(phone, api)
        // Logging in with the code creates a server user who holds this phone; the bind step below
        // needs a number that is already taken.
        IxtafenApi.auth(com.ixtafen.login.api.AuthRequest(AuthPlatform.CODE, phone, StandIn.login.smsCode(phone)), api)
        phone
    }

    @Test fun settingsBindUnbindPhoneUidBack() {
        installApp("com.tencent.mm")
        val game = startGame()
        val manager = game.newManager()
        // Settings cannot open before a login.
        assertFalse(manager.showSetting())
        // The manager fetches an API token on its own after creation.
        waitFor { manager.userToken != null }
        var result: Boolean? = null
        manager.showLogin { result = it }
        waitFor { shown("手机号登录") }
        // The first clickable node is the close button.
        rule.onAllNodes(hasClickAction())[0].performClick() // the player closes the login dialog
        waitFor { result != null }
        assertEquals(false, result)
        // Logs in through the manager's suspending API with no UI.
        assertEquals(LoginResult.SUCCESS, runBlocking { manager.login(AuthPlatform.QQ, "qq-openid-1") })
        val taken = userWithPhone("13900000009")
        assertTrue(manager.showSetting())
        waitFor { shown("账号关联") }
        row("QQ").assert(hasText("已绑定"))
        row("手机号").assert(hasText("未绑定"))
        // Bind WeChat: the WeChat app answers through the game's WXEntryActivity.
        row("微信").performClick()
        wechatAnswers("wx-code-4")
        waitFor { rowShows("微信", "已绑定") }
        assertEquals(setOf("qq", "weixin"), StandIn.login.userOf(manager.userToken)!!.accounts.keys)
        assertEquals("the closed login's callback is not called again", false, result)
        // Unbind it again after the confirmation.
        row("微信").performClick()
        // Unbinding asks for confirmation before anything is sent.
        rule.onNodeWithText("确定解绑").performClick()
        waitFor { "weixin" !in StandIn.login.userOf(manager.userToken)!!.accounts }
        waitFor { rowShows("微信", "未绑定") }
        // Bind a phone through LoginSafeCheck: wrong code, a phone another user holds, then a free one.
        row("手机号").performClick()
        waitFor { shown("手机号绑定") }
        val phone = rule.onAllNodes(hasSetTextAction())[0]
        val code = rule.onAllNodes(hasSetTextAction())[1]
        // The taken number comes first: the CONFLICT try must leave the form usable for the free
        // number.
        for ((number, expected) in listOf(taken to LoginResult.CONFLICT, "13900000001" to LoginResult.SUCCESS)) {
            phone.performTextReplacement(number)
            code.performTextClearance() // else the button's "clear code" icon takes the tap
            rule.onNodeWithText("获取").performClick()
            waitFor { StandIn.login.smsCode(number) != null }
            val sms = StandIn.login.smsCode(number)!!
            if (expected == LoginResult.SUCCESS) {
                // Same off-by-one code as in phoneAndSmsCodeLogin, so it can never match.
                code.performTextReplacement("%06d".format((sms.toInt() + 1) % 1_000_000))
                rule.onNodeWithText("绑定").performClick()
                waitFor { shown(LoginResult.VERIFY_CODE_WRONG.message) }
                // Nodes with ProgressBarRangeInfo are progress indicators; waiting until none is
                // left means the form takes the next tap.
                waitFor { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
                StandIn.stop() // the network fails during the bind: the failure shows and the form takes taps again
                rule.onNodeWithText("绑定").performClick()
                waitFor { shown(LoginResult.FAILED.message) }
                waitFor { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
                StandIn.start()
            }
            code.performTextReplacement(sms)
            rule.onNodeWithText("绑定").performClick()
            // A successful bind shows its own text and not LoginResult.SUCCESS's message.
            waitFor { shown(if (expected == LoginResult.SUCCESS) "手机号绑定成功" else expected.message) }
            // The spinner goes, and the "get" button's 60 s countdown runs out (on the test clock).
            waitFor { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
            // Without this, the next round's "获取" tap would land while the countdown still runs.
            rule.mainClock.advanceTimeBy(61_000)
        }
        // The settings row now shows the bound number.
        waitFor { rowShows("手机号", "13900000001") }
        assertEquals("13900000001", StandIn.login.userOf(manager.userToken)!!.phone)
        // Changing it asks for the current number first; back leaves the phone screen, then the settings.
        row("手机号").performClick()
        waitFor { shown("请输入原手机号") }
        // A number that is not the bound one is refused before the new-number step.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("13900000002")
        rule.onNodeWithText("下一步").performClick()
        waitFor { shown("原手机号输入错误") }
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("13900000001")
        rule.onNodeWithText("下一步").performClick()
        waitFor { shown("请输入新手机号") }
        // One back press leaves only the new-number screen, and the settings stay open.
        game.onBackPressedDispatcher.onBackPressed()
        waitFor { !shown("请输入新手机号") }
        // The uid is copied with its label.
        val uid = manager.userData!!.user.uid
        rule.onNodeWithText("uid: $uid").performClick()
        assertEquals("uid: $uid", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        game.onBackPressedDispatcher.onBackPressed()
        // An exception while querying counts as the settings being closed.
        waitFor { runCatching { !shown("账号关联") }.getOrDefault(true) }
    }

    @Test fun sessionRestoreRefreshLogoutAndExpiry() {
        val game = startGame()
        val first = game.newManager()
        waitFor { first.userToken != null }
        // The API token the manager holds before login.
        val apiToken = first.userToken!!
        assertFalse(first.isLogin())
        assertEquals(LoginResult.SUCCESS, runBlocking { first.login(AuthPlatform.QQ, "qq-openid-5") })
        // Login swaps the API token for a user token, and BaseLoginManager keeps the same token as
        // the saved one.
        assertTrue(first.userToken != apiToken && BaseLoginManager.getUserToken() == first.userToken)
        // Changed elsewhere; a new session restores the saved user and refreshes it from the server.
        StandIn.login.userOf(first.userToken)!!.state["level"] = kotlinx.serialization.json.JsonPrimitive(7)
        val second = game.newManager()
        // The second manager counts as logged in at once, from the saved user, before the refresh
        // ends.
        assertTrue(second.isLogin())
        // The refresh runs in the manager's scope; it has saved the user once it ends.
        runBlocking { second.scope.coroutineContext.job.children.forEach { it.join() } }
        assertEquals("7", second.getUserProperties()["level"]?.toString())
        second.logout()
        assertFalse(second.isLogin())
        assertNull(second.userToken)
        // Logout also clears the saved token.
        assertNull(BaseLoginManager.getUserToken())
        // An expired user token: the next call logs out and an API token is fetched again.
        val third = game.newManager()
        waitFor { third.userToken != null }
        assertEquals(LoginResult.SUCCESS, runBlocking { third.login(AuthPlatform.QQ, "qq-openid-5") })
        // The server now treats this user token as expired.
        StandIn.login.expire(third.userToken!!)
        // The failed call returns false and logs the manager out as a side effect.
        assertFalse(runBlocking { third.setUserProperties(mapOf("level" to 8)) })
        assertFalse(third.isLogin())
        waitFor { third.userToken != null }
        // After logout the manager fetches a new API token, and that token belongs to no user.
        assertNull(StandIn.login.userOf(third.userToken))
    }

    @Test fun userProperties() {
        val manager = startGame().newManager()
        // Before login, setting properties fails and reading them gives an empty map.
        assertFalse(runBlocking { manager.setUserProperties(mapOf("level" to 1)) })
        assertEquals(emptyMap<String, Any>(), manager.getUserProperties())
        waitFor { manager.userToken != null }
        runBlocking { manager.login(AuthPlatform.QQ, "qq-openid-6") }
        assertTrue(runBlocking { manager.setUserProperties(mapOf("level" to 3, "name" to "ann", "qq" to false)) })
        // The platform keys are neither sent nor returned.
        assertEquals(mapOf("level" to 3, "name" to "ann"), manager.getUserProperties())
        // The "qq": false entry did not unbind QQ on the server.
        assertTrue(StandIn.login.userOf(manager.userToken)!!.accounts.containsKey("qq"))
    }

    @Test fun cloudSaves() {
        val manager = startGame().newManager()
        // Before login, reading saves gives an empty list, but saving throws.
        assertEquals(emptyList<SavedData>(), runBlocking { manager.getSavedData() })
        assertTrue(runCatching { runBlocking { manager.saveData(mapOf("a" to byteArrayOf(1)), 1) } }.exceptionOrNull() is IllegalStateException)
        waitFor { manager.userToken != null }
        runBlocking { manager.login(AuthPlatform.QQ, "qq-openid-7") }
        // Extras may hold ints, strings and booleans, and they come back with the same types.
        val first = runBlocking { manager.saveData(mapOf("slot.json" to "{\"hp\":3}".toByteArray()), 90, extras = mapOf("stage" to 4, "hero" to "kai", "hard" to true)) }
        val second = runBlocking { manager.saveData(mapOf("b.bin" to byteArrayOf(9, 8)), 30) }
        assertTrue(first != second)
        // With id set and overwrite false, the file is added to the existing save, the play time
        // is replaced, and the same id comes back.
        assertEquals(first, runBlocking { manager.saveData(mapOf("more.bin" to byteArrayOf(5)), 120, id = first, overwrite = false) })
        val saves = runBlocking { manager.getSavedData() }.associateBy { it.meta.id }
        // With no id given, saveData answers the newest save's id.
        assertEquals(setOf("b.bin"), saves.getValue(second).files.keys)
        val save = saves.getValue(first)
        assertEquals(120, save.meta.playTimeInSeconds)
        assertEquals(mapOf("stage" to 4, "hero" to "kai", "hard" to true), save.meta.extras)
        assertEquals(setOf("slot.json", "more.bin"), save.files.keys)
        assertArrayEquals("{\"hp\":3}".toByteArray(), runBlocking { save.getFileContent("slot.json") })
        // Size limits: 20 MiB a file, 50 MiB in all; nothing is sent.
        val big = ByteArray(20 * 1024 * 1024 + 1)
        assertTrue(runCatching { runBlocking { manager.saveData(mapOf("big" to big), 1) } }.exceptionOrNull() is IllegalArgumentException)
        // Three files of 18 MiB are each under the per-file limit, but 54 MiB in all is over 50
        // MiB.
        val parts = (1..3).associate { "p$it" to ByteArray(18 * 1024 * 1024) }
        assertTrue(runCatching { runBlocking { manager.saveData(parts, 1) } }.exceptionOrNull() is IllegalArgumentException)
        // Deletes every save except the listed ids.
        assertTrue(runBlocking { manager.deleteSavedData(excludes = listOf(second)) })
        assertEquals(listOf(second), runBlocking { manager.getSavedData() }.map { it.meta.id })
    }

    @Test fun publicComposables() {
        val game = startGame()
        // A ComposeView set as the activity's content lets the public composables be tested one at
        // a time.
        val view = androidx.compose.ui.platform.ComposeView(game).also { game.setContentView(it) }
        var picked: LoginPlatform? = null
        var done = false
        // The third value is play time in seconds: 5400 shows as 90 minutes and 89 as 1, so
        // minutes are whole and rounded down.
        val saves = listOf(SaveData(LoginPlatform.QQ, 1718070480522, 89), SaveData(LoginPlatform.PHONE, 1718070480522, 5400))
        view.setContent { SavedGames(saves, pickOneSaveDate = { picked = it; true }, onSuccess = { done = true }) }
        waitFor { shown("请选择存档") }
        rule.onNodeWithText("游戏总时长：90分钟").assertExists()
        // The 89-second save is the QQ one, so picking it gives LoginPlatform.QQ.
        rule.onNodeWithText("游戏总时长：1分钟").performClick()
        waitFor { done }
        assertEquals(LoginPlatform.QQ, picked)
        var other = false
        view.setContent { LoginPhone("18922223333", onOtherLoginClick = { other = true }) }
        waitFor { shown("189****3333") }
        rule.onNodeWithText("其他登录方式").performClick()
        // With the agreement unticked, "other login" only shows the prompt, and onOtherLoginClick
        // is never called, as the last assertion checks.
        waitFor { shown("请先阅读并勾选协议") }
        // A login call that throws: the overlay goes and the failure shows.
        view.setContent { LoginPhone("18922223333", currentPhoneLogin = { throw java.io.IOException("network") }) }
        waitFor { shown("一键登录") }
        // Any node with text matches hasText("", substring = true), so the negation keeps only the
        // clickable nodes without text; the second of them is the agreement box.
        rule.onAllNodes(hasClickAction() and hasText("", substring = true).not())[1].performClick() // the agreement box (after close)
        rule.onNodeWithText("一键登录").performClick()
        waitFor { shown(LoginResult.FAILED.message) }
        // The "登录中" overlay is gone after the exception.
        assertTrue(rule.onAllNodesWithText("登录中", substring = true).fetchSemanticsNodes().isEmpty())
        view.setContent { LoginOther(closeable = false) }
        waitFor { shown("手机号登录") }
        val phone = androidx.compose.runtime.mutableStateOf("")
        view.setContent { LoginSetting(phoneNumber = phone.value, uid = "u-1", platforms = listOf(LoginPlatform.QQ)) }
        waitFor { shown("uid: u-1") }
        row("QQ").assert(hasText("已绑定"))
        // The copy toast keeps its text while the screen is given a new phone number.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("uid: u-1").performClick()
        phone.value = "13900000001"
        // The state is written outside composition, so the apply notification and one frame are
        // needed before the new number is composed.
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeByFrame()
        // The new number and the copy toast are both on screen in the same frame.
        assertTrue(rowShows("手机号", "13900000001") && shown("已复制到剪贴板"))
        assertFalse(other)
    }
}
