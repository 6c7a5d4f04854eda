/*
 * Opens the login dialog for a logged-out game and taps its clickable nodes by position. WeChat
 * and QQ are not installed here, so each tap should only raise a toast. After the agreement box is
 * tapped, a WeChat tap shows the agreement prompt instead. None of this may end the login, so
 * showLogin's callback must stay uncalled.
 */
package com.ixtafen.login

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {
    /**
     * An empty rule composes nothing itself; it finds the nodes of the dialog that LoginManager
     * composes in the activity.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun showLoginLoggedOutComposesTheLoginDialog() {
        val activity = startGame()
        val manager = LoginManager(activity, "app", "secret", "yjdl", "wx", "qq")
        var result: Boolean? = null
        manager.showLogin { result = it }
        // Lets the main looper run the work that shows and composes the dialog before any node is
        // queried.
        shadowOf(Looper.getMainLooper()).idle()
        rule.onNodeWithText("请输入手机号").assertExists()
        rule.onNodeWithText("获取").assertExists()
        // The clickable nodes after the back button, both fields, "获取" and "登录": WeChat, QQ, the agreement box.
        val clickable = rule.onAllNodes(hasClickAction())
        // The WeChat icon; no installApp call was made, so WeChat counts as not installed.
        clickable[5].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        clickable[6].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast())
        // Unticked, the agreement comes first.
        clickable[7].performClick()
        clickable[5].performClick()
        rule.onNodeWithText("请先阅读并勾选协议").assertExists()
        // No tap finished or closed the login, so the callback was never called.
        assertNull(result)
    }
}
