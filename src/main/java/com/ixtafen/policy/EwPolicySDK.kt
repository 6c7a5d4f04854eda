/*
 * Keeps the privacy, real-name and minor play-time state in one private preferences file and
 * builds the dialogs that change it. When the real-name plugin is enabled, Builder.initialize must
 * run before realNameAuthState, because that path reads preferences through the stored
 * Application. The other checks take a Context directly. The dialogs write the keys "accepted",
 * "authed", "id" and "age", which the checks here read, and the play-time rule reads the
 * replaceable now clock.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.interf.OnExitListener
import java.util.Calendar

/**
 * Privacy policy, real-name authentication and anti-addiction for minors. State is kept in SharedPreferences.
 * Game time: players under 18 may play only on Friday, Saturday and Sunday from 20:00 to 21:00.
 */
object EwPolicySDK {
    enum class AuthMode { UnAuth, Authed }

    /** The clock the game-time rule reads. */
    internal var now: () -> Long = { System.currentTimeMillis() }
    /**
     * Global flag set by Builder.willUseRealAuthPlugin; while it is false, realNameAuthState
     * always answers Authed.
     */
    internal var useRealAuthPlugin = false

    class Builder(private val context: Application) {
        private var healthTipsExit: OnExitListener? = null
        fun enableAutoShowHealthTipsDialog(onExit: OnExitListener) = apply { healthTipsExit = onExit }
        /**
         * Takes effect on the singleton at once, even if initialize is never called.
         */
        fun willUseRealAuthPlugin() = apply { useRealAuthPlugin = true }
        fun initialize() {
            app = context
            // The automatic health-tips checks start only if enableAutoShowHealthTipsDialog was
            // called before initialize.
            healthTipsExit?.let { HealthTipsDialog.autoShow(context, it) }
        }
    }

    internal fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)

    @JvmStatic fun isAcceptedPrivatePolicy(context: Context) = prefs(context).getBoolean("accepted", false)
    @JvmStatic fun createPrivatePolicyDialog(activity: Activity) = PrivatePolicyDialog(activity)
    @JvmStatic fun createRealNameAuthDialog(activity: Activity) = RealNameAuthDialog(activity)
    @JvmStatic fun createSchoolAgeDialog(activity: Activity) = SchoolAgeDialog(activity)

    /**
     * Set only by Builder.initialize; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var app: Application
    /** Without the real-name plugin the game asks for no authentication. */
    @JvmStatic fun realNameAuthState(): AuthMode =
        if (!useRealAuthPlugin || prefs(app).getBoolean("authed", false)) AuthMode.Authed else AuthMode.UnAuth

    /**
     * Returns the stored id only while "authed" is true, and null otherwise.
     */
    @JvmStatic fun realNameAuthVerifiedId(activity: Activity): String? =
        prefs(activity).takeIf { it.getBoolean("authed", false) }?.getString("id", null)

    /** Authenticated and under 18. */
    @JvmStatic fun isSchoolAge(context: Context): Boolean = prefs(context).getInt("age", 18) < 18

    /**
     * Adults, and anyone with no stored age (read as 18), always get true. For a minor the hour
     * must be exactly 20, so Saturday 20:59 is allowed, while Saturday 21:00 and Thursday 20:30
     * are not. The day and hour come from Calendar.getInstance in the default time zone.
     */
    @JvmStatic fun isGameTime(context: Context): Boolean {
        if (!isSchoolAge(context)) return true
        val calendar = Calendar.getInstance().apply { timeInMillis = now() }
        return calendar.get(Calendar.DAY_OF_WEEK) in listOf(Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY) && calendar.get(Calendar.HOUR_OF_DAY) == 20
    }

    /** Outside game time shows the health tips (whose only way out is [onExit]) and answers true. */
    @JvmStatic fun checkGameTime(context: Context, onExit: OnExitListener): Boolean {
        // The result is true even when no dialog is opened, because the context is not an Activity
        // or a tips dialog is already up.
        if (isGameTime(context)) return false
        if (!HealthTipsDialog.hasShowingDialog && context is Activity) HealthTipsDialog(context, onExit).show()
        return true
    }
}
