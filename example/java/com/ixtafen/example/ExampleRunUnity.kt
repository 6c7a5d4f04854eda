/*
 * Drives the Unity-facing login object of LoginMainActivity the way a Unity script would, with
 * one-key login available. Each call passes a callback id. await polls UnityPlayer.messages until
 * a message whose third part contains that id in quotes arrives, idling the main looper every 20
 * ms for at most 15 seconds. On timeout it returns without failing, so the following print shows
 * whatever state was reached.
 */
package com.ixtafen.example

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixtafen.login_unity.LoginMainActivity
import com.shlogin.sdk.OneKeyLoginManager
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the game's main activity (LoginMainActivity) as Android does and calls Login the way Unity's script does. */
@RunWith(RobolectricTestRunner::class)
class ExampleRunUnity {
    private fun await(id: String) {
        val end = System.currentTimeMillis() + 15_000
        // The id is matched together with its quotes, so a different id that merely contains it as
        // a substring does not end the wait; the list is read while holding its monitor.
        while (System.currentTimeMillis() < end && synchronized(UnityPlayer.messages) { UnityPlayer.messages.none { "\"$id\"" in it.third } }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun run() {
        standin.StandIn.start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")?.close()
        OneKeyLoginManager.getInstance().available = true
        // Falls back to an explicit intent for LoginMainActivity when the package declares no
        // launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: Intent(app, LoginMainActivity::class.java)
        println("unity: launcher activity ${launch.component?.className}")
        // login is the activity's object that takes the Unity calls; every step below goes through
        // it.
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, launch).setup().get().login
        login.showLogin("showLogin"); await("showLogin")
        println("unity: isLogin -> ${login.isLogin()}")
        println("unity: getUserToken -> ${login.getUserToken()}")
        login.setUserProperties("""{"level":7}""", "setUserProperties"); await("setUserProperties")
        println("unity: getUserProperties -> ${login.getUserProperties()}")
        login.saveData("save.bin", "progress".toByteArray(), 120, "saveData", """{"stage":"3"}""", null, true); await("saveData")
        login.getSavedData("getSavedData"); await("getSavedData")
        login.deleteSavedData("", "", "deleteSavedData"); await("deleteSavedData")
        login.logout()
        println("unity: logout, isLogin -> ${login.isLogin()}")
    }
}
