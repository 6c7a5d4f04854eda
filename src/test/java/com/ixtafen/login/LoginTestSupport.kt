/*
 * Shared setup for the login tests. startGame makes the library's content providers be created,
 * clears the saved user, and opens a GameActivity. newManager creates a manager and attaches it to
 * that activity, so activity results reach it. waitFor pumps the main looper, which drives UI and
 * network callbacks. installApp and wechatAnswers make the package manager and the WeChat SDK
 * channel act as an installed app that answers.
 */
package com.ixtafen.login

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.ixtafen.example.wxapi.WXEntryActivity
import com.russhwolf.settings.Settings
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A game's activity: it forwards activity results to the manager, as the SDK asks. */
class GameActivity : AppCompatActivity() {
    /**
     * Set by newManager; while it is null, activity results go nowhere.
     */
    var manager: LoginManager? = null
    @Deprecated("") override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base class dispatches the result first, then the manager gets it.
        manager?.handleActivityResult(requestCode, resultCode, data)
    }
}

/**
 * Read on every access, so it always gives the current test's application.
 */
val app: Application get() = ApplicationProvider.getApplicationContext()

fun startGame(): GameActivity {
    // Acquiring a client makes the provider behind the authority be created, so its start-up work
    // has run before a manager is made.
    app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")
    app.contentResolver.acquireContentProviderClient("com.ixtafen.login.resources.AndroidContextProvider")
    // Clears every key in the default Settings.
    Settings().clear() // the saved user outlives a Robolectric test
    return Robolectric.buildActivity(GameActivity::class.java).setup().get()
}

/**
 * Attaching the manager is what lets GameActivity pass activity results to it.
 */
fun GameActivity.newManager() = LoginManager(this, "app", "secret", "yjdl", "wx", "qq").also { manager = it }

/** Runs the main looper until [cond] holds (at most [ms] milliseconds). */
fun waitFor(ms: Long = 5000, cond: () -> Boolean) {
    // The limit is real time, not looper time.
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        // check throws IllegalStateException once the time is up.
        check(System.currentTimeMillis() < end) { "condition not met in $ms ms" }
        // Runs the tasks that are due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives background threads time to make progress.
        Thread.sleep(10)
    }
    // One more idle after the condition holds, so callbacks it set off finish too; this is why
    // waitFor { true } works as a single pump.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Makes [pkg] look installed: it has a launcher activity. */
fun installApp(pkg: String) {
    val c = ComponentName(pkg, "$pkg.Launcher")
    // The package is registered with one signature, so lookups that ask for signatures get a
    // non-empty array.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; signatures = arrayOf(Signature("00")) })
    shadowOf(app.packageManager).addActivityIfNotPresent(c)
    // A launcher intent filter, so launch-intent lookups for the package resolve.
    shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** The WeChat app answers the sign-in request with [code]: a SendAuth.Resp sent through the SDK's channel to the game's WXEntryActivity. */
fun wechatAnswers(code: String) {
    // Drains the queued started activities, so the next one read below is the one send starts.
    while (shadowOf(app).nextStartedActivity != null) Unit
    // errCode 0 is the SDK's success code.
    val extras = Bundle().also { SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(it) }
    extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName; targetClassName = WXEntryActivity::class.java.name; content = "weixin://sendresp"; bundle = extras
    })
    // Runs WXEntryActivity with the intent send started, so it takes the response and passes it to
    // the manager.
    Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
}
