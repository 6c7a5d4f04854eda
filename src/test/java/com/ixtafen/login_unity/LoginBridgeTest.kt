/*
 * Drives the Login object of LoginMainActivity as Unity would and checks its answers. Each answer
 * is a JSON payload sent to IxtafenLogin.OnResult and matched by the identifier the call was
 * given. payload waits for such an answer through waitFor, which runs the main looper until the
 * answer arrives or ten seconds pass. setUp starts every test logged out with no earlier messages,
 * and loggedIn gives the logged-in Login that the session, property and saved data tests start
 * from.
 */
package com.ixtafen.login_unity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.ixtafen.login.LoginResult
import com.ixtafen.login.QQAuth
import com.ixtafen.standin.StandInRule
import com.shlogin.sdk.OneKeyLoginManager
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginBridgeTest {
    @get:Rule val standIn = StandInRule()

    @Before fun setUp() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")?.close()
        // Settings keep the first application's context for the whole JVM: start logged out.
        com.russhwolf.settings.Settings().clear()
        // Cleared under the same lock that payload reads with, so an answer left by an earlier
        // test cannot match a reused identifier such as login.
        synchronized(UnityPlayer.messages) { UnityPlayer.messages.clear() }
        // Set on the object that getInstance returns and switched back off in tearDown, so no test
        // leaves it on.
        OneKeyLoginManager.getInstance().available = true
    }

    @After fun tearDown() {
        OneKeyLoginManager.getInstance().available = false
    }

    /**
     * Idles the main looper each turn so posted work runs, then sleeps 20 ms. A condition that is
     * still false after ten seconds fails the final assert.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** The value of the payload with this identifier that reached Unity's IxtafenLogin.OnResult. */
    private fun payload(id: String): String {
        var value: String? = null
        waitFor {
            // Messages are triples of object, method and JSON text. Until an OnResult with this
            // identifier arrives, value stays null and polling goes on.
            value = synchronized(UnityPlayer.messages) {
                UnityPlayer.messages.filter { it.first == "IxtafenLogin" && it.second == "OnResult" }
                    .map { JSONObject(it.third) }.firstOrNull { it.getString("identifier") == id }?.getString("value")
            }
            value != null
        }
        return value!!
    }

    private fun loggedIn(): Login {
        // setup() takes the activity through create, start and resume before its login is read.
        val login = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get().login
        login.showLogin("login")
        assertEquals("true", payload("login"))
        return login
    }

    @Test fun showLoginAnswersUnityAndSessionCalls() {
        val login = loggedIn()
        assertTrue(login.isLogin())
        assertTrue(login.getUserToken().isNotEmpty())
        login.showLogin("again")
        assertEquals("true", payload("again"))
        // Logging out ends the session and empties the user properties, which then read back as
        // {}.
        login.logout()
        assertFalse(login.isLogin())
        assertEquals("{}", login.getUserProperties())
    }

    @Test fun userPropertiesRoundTrip() {
        val login = loggedIn()
        // coins, 5000000001, is past Int's largest value 2147483647, so it must come back as a
        // Long.
        login.setUserProperties("""{"level":3,"name":"ann","coins":5000000001,"bag":{"gold":3},"badges":["a","b"]}""", "set")
        assertEquals("true", payload("set"))
        val properties = JSONObject(login.getUserProperties())
        assertEquals(3, properties.getInt("level"))
        assertEquals("ann", properties.getString("name"))
        assertEquals(5000000001L, properties.get("coins"))
        assertEquals(3, properties.getJSONObject("bag").getInt("gold"))
        assertEquals("b", properties.getJSONArray("badges").getString(1))
    }

    @Test fun savedDataSaveGetDelete() {
        val login = loggedIn()
        login.saveData("slot.bin", byteArrayOf(1, 2, 3), 42, "save", """{"stage":"2"}""", null, true)
        // saveData answers with the new entry's id, which the listing must show as Meta.Id.
        val id = payload("save")
        login.getSavedData("get")
        val item = JSONObject(payload("get")).getJSONArray("items").getJSONObject(0)
        val meta = item.getJSONObject("Meta")
        assertEquals(id, meta.getString("Id"))
        assertEquals(42, meta.getInt("PlayTimeInSeconds"))
        assertEquals("slot.bin", item.getJSONArray("extraKeys").getString(0))
        assertTrue(item.getJSONArray("extraValues").getString(0).endsWith("/slot.bin"))
        // An empty list argument is no list: deleting an id that does not exist deletes nothing.
        login.deleteSavedData("nope", "", "delete")
        assertEquals("true", payload("delete"))
        login.getSavedData("kept")
        assertEquals(1, JSONObject(payload("kept")).getJSONArray("items").length())
        login.deleteSavedData(id, "", "delete again")
        assertEquals("true", payload("delete again"))
        login.getSavedData("gone")
        assertEquals(0, JSONObject(payload("gone")).getJSONArray("items").length())
    }

    @Test fun theThreeActivitiesCreateLoginAndForwardActivityResults() {
        OneKeyLoginManager.getInstance().available = false
        listOf(LoginMainActivity::class.java, LoginSdkXMainActivity::class.java, LoginSdkXMainGameActivity::class.java).forEach { type ->
            val activity: ComponentActivity = Robolectric.buildActivity(type).setup().get()
            var result: LoginResult? = null
            QQAuth.launch(activity) { result = it }
            // Each activity must pass the RESULT_OK answer on to QQAuth's launch, whose callback
            // then gets SUCCESS.
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
            waitFor { result != null }
            assertEquals(LoginResult.SUCCESS, result)
        }
    }
}
