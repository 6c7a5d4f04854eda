/*
 * Builds the policy dialogs with AlertDialog and views created in code, and records their outcomes
 * in EwPolicySDK's preferences. PrivatePolicyDialog stores acceptance. RealNameAuthDialog stores
 * the id and the age derived from it, which isSchoolAge and isGameTime then read. HealthTipsDialog
 * shows the play-time notice and, through autoShow, rechecks the time on the main thread while an
 * activity is resumed. Each dialog passes the user's choice to a listener set before it is shown.
 */
package com.ixtafen.policy.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtafen.ads.ThrottledUrlSpan
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import java.util.Calendar

/** The privacy policy: accept (after ticking "read" when the box is shown) or exit. */
class PrivatePolicyDialog(private val activity: Activity) {
    /**
     * 1 selects the Chinese title; any other value gives the English one, while the body text
     * stays the same.
     */
    private var publishArea = 1
    private var listener: OnPrivatePolicyClickListener? = null
    private var readCheckBoxVisible = false
    fun setPublishArea(area: Int) = apply { publishArea = area }
    fun setOnPrivatePolicyClickListener(listener: OnPrivatePolicyClickListener) = apply { this.listener = listener }
    fun setReadCheckBoxVisible() = apply { readCheckBoxVisible = true }

    fun show2() {
        val text = Html.fromHtml(
            "欢迎使用本游戏! 请阅读并同意<a href=\"https://www.studio.example/terms/\">《用户协议》</a>和" +
                "<a href=\"https://www.studio.example/privacy/\">《隐私政策》</a>后开始游戏.", Html.FROM_HTML_MODE_LEGACY
        ) as Spannable
        // Each URLSpan from the parsed HTML is replaced by a ThrottledUrlSpan over the same range,
        // built from the old span and its url, so taps reach that class instead of the plain span.
        text.getSpans(0, text.length, URLSpan::class.java).forEach {
            text.setSpan(ThrottledUrlSpan(it, it.url), text.getSpanStart(it), text.getSpanEnd(it), 0)
            text.removeSpan(it)
        }
        val builder = AlertDialog.Builder(activity)
        // LinkMovementMethod makes the spans react to taps; without it the links would show but
        // never open.
        val message = TextView(builder.context).apply { this.text = text; movementMethod = LinkMovementMethod.getInstance() }
        val check = CheckBox(builder.context).apply { this.text = "我已阅读并同意" }
        val view = LinearLayout(builder.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
            addView(message)
            // The box is always created, but it is added, and checked by the positive button, only
            // when setReadCheckBoxVisible was called.
            if (readCheckBoxVisible) addView(check)
        }
        // setCancelable(false) blocks back presses and outside taps, so the user can leave only
        // through a button.
        val dialog = builder.setTitle(if (publishArea == 1) "用户协议与隐私政策" else "Privacy Policy")
            .setView(view).setCancelable(false)
            .setPositiveButton("同意", null)
            .setNegativeButton("不同意并退出") { _, _ -> listener?.onExit() }
            .show()
        // The positive listener was passed as null and is replaced here because AlertDialog's own
        // button handling always dismisses the dialog. This listener lets an unticked box keep the
        // dialog open. getButton returns the button only once show() has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (readCheckBoxVisible && !check.isChecked) return@setOnClickListener
            // apply() writes to disk asynchronously, but the in-memory preferences already answer
            // true to isAcceptedPrivatePolicy straight after.
            EwPolicySDK.prefs(activity).edit().putBoolean("accepted", true).apply()
            dialog.dismiss()
            // onAccept runs after the flag is saved and the dialog is dismissed, so the listener
            // can already rely on isAcceptedPrivatePolicy.
            listener?.onAccept()
        }
    }
}

/** Real-name authentication with name and 18-digit resident id; the age comes from the id's birth date. */
class RealNameAuthDialog(private val activity: Activity) {
    private var appId = ""
    private var listener: OnPolicySupervisionDialogClickListener? = null
    fun setAppId(appId: String) = apply { this.appId = appId }
    fun setListener(listener: OnPolicySupervisionDialogClickListener) = apply { this.listener = listener }

    fun show() {
        val name = EditText(activity).apply { hint = "姓名" }
        val id = EditText(activity).apply { hint = "身份证号" }
        val view = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(name); addView(id) }
        // The neutral button dismisses without writing any preference, so the player stays
        // unauthenticated and isSchoolAge still reads them as 18.
        val dialog = AlertDialog.Builder(activity).setTitle("实名认证").setView(view).setCancelable(false)
            .setPositiveButton("认证", null)
            .setNegativeButton("退出游戏") { _, _ -> listener?.onExit() }
            .setNeutralButton("跳过") { _, _ -> listener?.onSkippedAuth() }
            .show()
        // Uses the same override as the policy dialog, so invalid input shows an error and keeps
        // the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Uppercasing lets a lowercase final x pass the pattern's X.
            val idNumber = id.text.toString().trim().uppercase()
            val age = ageOf(idNumber)
            if (name.text.isBlank() || age == null) {
                id.error = "请输入正确的姓名和身份证号"
                return@setOnClickListener
            }
            // All three keys are written together: "age" is what isSchoolAge compares with 18, and
            // "id" is what realNameAuthVerifiedId returns.
            EwPolicySDK.prefs(activity).edit().putBoolean("authed", true).putString("id", idNumber).putInt("age", age).apply()
            dialog.dismiss()
            listener?.onAuthSucceed(EwPolicySDK.AuthMode.Authed)
        }
    }

    /** The age of the holder of a well-formed resident id (from its birth date), else null. */
    private fun ageOf(id: String): Int? {
        // Demands exactly 17 digits and a final digit or X, so the substrings below always exist
        // and toInt cannot fail.
        if (!Regex("\\d{17}[\\dX]").matches(id)) return null
        // Characters 7 to 10 hold the year, 11 to 12 the month and 13 to 14 the day.
        val year = id.substring(6, 10).toInt(); val month = id.substring(10, 12).toInt(); val day = id.substring(12, 14).toInt()
        // Reads EwPolicySDK.now, so replacing that clock moves this age as well as the play-time
        // check.
        val now = Calendar.getInstance().apply { timeInMillis = EwPolicySDK.now() }
        if (month !in 1..12 || day !in 1..31 || year < 1900) return null
        val age = now.get(Calendar.YEAR) - year
        // Calendar.MONTH counts from 0, hence the +1. Example: a year difference of 18 with the
        // birthday later this month or in a later month gives hadBirthday false and an age of 17.
        val hadBirthday = now.get(Calendar.MONTH) + 1 > month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) >= day)
        // A birth date later than now gives a negative age, which becomes null and is rejected
        // like a malformed id.
        return (if (hadBirthday) age else age - 1).takeIf { it >= 0 }
    }
}

/** The age rating notice ("suitable for players aged N and over"). */
class SchoolAgeDialog(private val activity: Activity) {
    /**
     * Shown exactly as set, and 0 until setAge is called.
     */
    private var age = 0
    private var onDismiss: (() -> Unit)? = null
    fun setAge(age: Int) = apply { this.age = age }
    fun setOnDismissListener(onDismiss: () -> Unit) = apply { this.onDismiss = onDismiss }
    /**
     * The dismiss callback runs however the dialog closes, whether by OK, back or an outside tap,
     * since this dialog stays cancelable.
     */
    fun show() {
        AlertDialog.Builder(activity).setTitle("适龄提示").setMessage("本游戏适合${age}周岁以上的用户使用.")
            .setPositiveButton(android.R.string.ok, null).setOnDismissListener { onDismiss?.invoke() }.show()
    }
}

/** Tells a minor that play time is over; its only button exits. */
class HealthTipsDialog(private val activity: Activity, private val onExit: OnExitListener) {
    fun show() {
        // Set before showing so that checkGameTime, which may run again every minute, does not
        // stack a second dialog; the dismiss listener clears it.
        hasShowingDialog = true
        AlertDialog.Builder(activity).setTitle("健康游戏提示")
            .setMessage("根据防沉迷规定, 未成年人仅可在周五、周六、周日 20:00-21:00 进行游戏. 当前不在可游戏时间内.")
            .setCancelable(false).setPositiveButton("退出游戏") { _, _ -> onExit.onExit() }
            .setOnDismissListener { hasShowingDialog = false }.show()
    }

    companion object {
        /**
         * Shared by all instances, and read by EwPolicySDK.checkGameTime before it opens a new
         * dialog.
         */
        @JvmStatic var hasShowingDialog = false

        /** Checks the game time whenever an activity resumes, and every minute while it stays resumed. */
        internal fun autoShow(app: Application, onExit: OnExitListener) {
            // All checks run on the main looper, so resumed is read and written on one thread.
            val handler = Handler(Looper.getMainLooper())
            // Only the latest resumed activity is checked; pausing clears it, so no dialog is
            // opened on a paused activity.
            var resumed: Activity? = null
            val check = object : Runnable {
                override fun run() {
                    // Reposts itself only while an activity is resumed. Example: resumed at time
                    // T, checks run at T, T plus one minute, and so on until pause.
                    resumed?.let { EwPolicySDK.checkGameTime(it, onExit); handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS) }
                }
            }
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                // Removing pending runs first keeps a single chain of checks; without it every
                // resume would add another minute-by-minute loop.
                override fun onActivityResumed(activity: Activity) { resumed = activity; handler.removeCallbacks(check); handler.post(check) }
                override fun onActivityPaused(activity: Activity) { resumed = null; handler.removeCallbacks(check) }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }
}
