/*
 * Tests the start popup that IxtafenUpdate shows. start hands Umeng's remote config a start_popup
 * value as if it had been fetched, then starts IxtafenUpdate. day moves the stored first start
 * back by whole days. check calls checkAndShow and returns the dialog found under its fragment
 * tag. Through these helpers the tests cover the texts, the player's language, the policy days,
 * the remove button, popups that cannot be hidden and popups missing a needed text.
 */
package com.ixtafen.service.update

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.login.waitFor
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IxtafenUpdateTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Umeng's remote config receives and activates a fetched start_popup, then the game starts IxtafenUpdate.
     * Umeng keeps the fetched config whose ts sorts last as text, so each gets a later time than any before.
     */
    private fun start(popup: String) {
        val rc = UMRemoteConfig.getInstance()
        rc.setConfigSettings(RemoteConfigSettings.Builder().build())
        rc.init(app)
        val cc = JSONArray().put(JSONObject().put("k", "start_popup").put("v", popup))
        // If the last ts was 500 and the clock still reads 500, this one gets 501.
        ts = maxOf(System.currentTimeMillis(), ts + 1)
        // handlerMessage receives the config JSON with cc and ts; activeFetchConfig then makes it
        // the active config, which waitFor checks.
        rc.handlerMessage(1, JSONObject().put("cc", cc.toString()).put("ts", ts.toString()).toString(), "")
        rc.activeFetchConfig()
        waitFor { rc.getConfigValue("start_popup") == popup }
        IxtafenCore.init(app) // one Application per test here; a game has one per process
        IxtafenUpdate.cleanAllCache()
        IxtafenUpdate.init(app, "test")
    }

    /**
     * Kept in the companion so ts keeps growing across test instances.
     */
    private companion object { var ts = 0L }

    /**
     * Builds a popup with policies 3 and 1 and a redirect url. The remove button is there only
     * when hidable is true, and content or close may be given as empty text.
     */
    private fun popup(hidable: Boolean = true, content: String = "有新版本", close: String = "关闭") =
        """{"id":"p1","title":{"zh":"更新"},"content":{"zh":"$content"},"policies":[3,1],
        "redirect_button":{"title":{"zh":"去更新"},"url":"https://example.com/game.apk"},"close_button":{"title":{"zh":"$close"}}
        ${if (hidable) ""","remove_button":{"title":{"zh":"不再提示"}}""" else ""}}"""

    /**
     * Stores first_start as n days and one more second ago, so day(3) writes now − 259 200 000 −
     * 1000 ms. commit writes at once, before the next check.
     */
    private fun day(n: Int) = app.getSharedPreferences("ixtafen_core", 0).edit()
        .putLong("first_start", System.currentTimeMillis() - n * 86_400_000L - 1000).commit()

    /** checkAndShow, and the dialog it shows (null if none); a shown dialog is closed again by destroy(). */
    private fun check(keep: Boolean = false): AlertDialog? {
        IxtafenUpdate.checkAndShow(activity)
        // Idling runs the pending fragment transaction so the dialog can be found by its tag.
        shadowOf(getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ixtafen_update_dialog") as DialogFragment?)?.dialog as AlertDialog?
        if (dialog != null && !keep) close()
        return dialog
    }

    private fun close() {
        IxtafenUpdate.destroy()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun showsPopupAndOpensUrl() {
        day(0)
        start(popup())
        val dialog = check(keep = true)!!
        assertEquals("更新", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("有新版本", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("去更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertEquals("不再提示", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/game.apk", started.dataString)
        shadowOf(getMainLooper()).idle()
        assertFalse(UpdateActivity.isShowing())
    }

    @Test
    fun popupTextsInThePlayersLanguage() {
        val default = Locale.getDefault()
        try {
            // The default locale is JVM-wide, so it is restored in finally. The zh-TW title must
            // be chosen over the en one.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE)
            day(0)
            start(popup().replace("""{"zh":"更新"}""", """{"en":"Update","zh-TW":"更新版"}"""))
            assertEquals("更新版", check()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun dayPolicies() {
        // Each day call moves first_start further back. The first show is on day 10, so day 11 is
        // one day after it and day 13 is three days after it, matching policies 3 and 1, while day
        // 12 shows nothing.
        day(10)
        start(popup())
        assertNotNull("first show", check())
        day(11)
        assertNotNull("policy day 1 after the first show", check())
        day(12)
        assertNull("before the next policy day", check())
        day(13)
        assertNotNull("policy day 3", check())
        // refused with the remove button: never again
        IxtafenUpdate.cleanAllCache()
        day(0)
        // The neutral button is the remove button; after it is pressed, even a policy day gives no
        // popup.
        check(keep = true)!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(getMainLooper()).idle()
        day(3)
        assertNull("refused", check())
    }

    @Test
    fun nonHidablePopupAlwaysShowsUntilDestroy() {
        day(0)
        start(popup(hidable = false))
        val dialog = check(keep = true)!!
        // Without a remove button the close button is hidden too, even though close text is given.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
        // Pressing the redirect button leaves this dialog open; only destroy closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        close()
        assertFalse(dialog.isShowing)
        assertFalse(UpdateActivity.isShowing())
        // The popup shows again on every check.
        assertNotNull(check())
        assertNotNull(check())
    }

    @Test
    fun missingTextsSkip() {
        day(0)
        // An empty content stops the popup from showing. An empty close text does too, unless the
        // popup cannot be hidden, since its close button is then not shown.
        start(popup(content = ""))
        assertNull(check())
        start(popup(close = ""))
        assertNull(check())
        start(popup(hidable = false, close = ""))
        assertNotNull(check())
    }
}
