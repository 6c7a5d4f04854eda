/*
 * Wraps the OneKeyLoginManager phone-number login as a singleton. init reads screen metrics and
 * initializes the SDK. Only when that succeeds does it store the loginProvider and pre-fetch phone
 * info. launch refuses at once unless quick login is available. Otherwise it stores the callback,
 * applies the portrait and landscape configs and opens the auth page. A token parsed from the
 * success result goes to auth for the PHONE platform, and dismiss closes the page.
 */
package com.ixtafen.login

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Size
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtafen.login.api.AuthPlatform
import com.shlogin.sdk.OneKeyLoginManager
import com.shlogin.sdk.tool.LoginUIConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

object YJDLAuth : BaseAuth() {

    private var screenSize: Size? = null
    /**
     * Stays 1 until init runs. config uses it only to turn the custom view's offset into a pixel
     * topMargin; the other offsets go to the SDK unscaled.
     */
    private var density = 1f
    /**
     * Ends true only after both the init and the phone-info callbacks report 1022, because the
     * second callback overwrites the first result. If launch runs before those callbacks arrive,
     * it sees false.
     */
    private var quickLoginAvailable = false

    fun init(activity: Activity, appId: String, loginProvider: LoginProvider) {
        val metrics = activity.resources.displayMetrics
        density = metrics.density
        screenSize = Size(metrics.widthPixels, metrics.heightPixels)
        // 1022 is the SDK's success code for both init and phone pre-fetch
        OneKeyLoginManager.getInstance().init(activity.applicationContext, appId) { code, result ->
            quickLoginAvailable = code == 1022
            log("yjdlAuth init result:$result")
            if (quickLoginAvailable) {
                this.loginProvider = loginProvider
                OneKeyLoginManager.getInstance().getPhoneInfo { carrierCode, carrierResult ->
                    quickLoginAvailable = carrierCode == 1022
                    log("yjdlAuth getPhone result:$carrierResult")
                }
            }
        }
    }

    fun launch(activity: Activity, callback: (LoginResult) -> Unit) {
        if (!quickLoginAvailable) {
            callback(LoginResult.FAILED)
            return
        }
        this.callback = callback
        setupUI(activity)
        // Both listeners treat 1000 as success. For any other code, the first reports FAILED
        // straight to the callback. The second parses a token only on 1000 and ignores other
        // codes.
        OneKeyLoginManager.getInstance().openLoginAuth(
            false,
            { code, result ->
                if (code != 1000) {
                    callback(LoginResult.FAILED)
                    log("yjdlAuth openLogin result:$result")
                }
            },
            { code, result ->
                if (code == 1000) {
                    // The result must be a JSON object with a token field; for example
                    // {"token":"abc"} hands abc to auth.
                    val content = Json.decodeFromString<JsonObject>(result!!)["token"]!!.jsonPrimitive.content
                    auth(AuthPlatform.PHONE, content)
                }
            }
        )
    }

    fun dismiss() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
    }

    /**
     * Runs on every launch, so both configs and their custom views are built from the launching
     * activity.
     */
    private fun setupUI(context: Context) {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(
            config(context, true),
            config(context, false)
        )
    }

    private fun config(context: Context, isPortrait: Boolean): LoginUIConfig {
        OneKeyLoginManager.getInstance().setCheckBoxValue(true)
        val sloganTextColor = Color.parseColor("#AAAAAA")
        val logBtnBgColor = Color.parseColor("#4267FF")
        // The offsets stack downward from the number field. In portrait they are 125, 163, 237,
        // 302 and 370 for the number, slogan, button, custom view and privacy text. In landscape
        // they are 40, 78, 132, 187 and 239.
        val numFieldOffsetY = if (isPortrait) 125.0 else 40.0
        val sloganOffsetY = numFieldOffsetY + 38.0
        val logBtnOffsetY = sloganOffsetY + if (isPortrait) 74.0 else 54.0
        val customViewOffsetY = logBtnOffsetY + if (isPortrait) 65.0 else 55.0
        val privacyOffsetY = customViewOffsetY + if (isPortrait) 68.0 else 52.0

        // This view is added in the builder below with a listener that calls fireEventFailed when
        // it is tapped.
        val customView = TextView(context).apply {
            text = "其他账号登录"
            textSize = 16f
            setTextColor(Color.parseColor("#555555"))
            setPadding(30, 30, 30, 30)
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                // With a density of 2.75, the portrait offset 302 gives 830.5, which toInt
                // truncates to an 830-pixel margin.
                topMargin = (customViewOffsetY * density).toInt()
            }
        }

        return LoginUIConfig.Builder()
            .setNumberColor(Color.BLACK)
            .setNumberBold(true)
            .setNumberSize(26)
            .setSloganTextColor(sloganTextColor)
            .setSloganTextSize(12)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextSize(18)
            .setLogBtnBackgroundColor(logBtnBgColor)
            .setLogBtnTextColor(Color.WHITE)
            .setPrivacyTextSize(12)
            .setCheckBoxHidden(false)
            .setNavText("手机登录")
            .setNavTextBold(true)
            .setNavTextSize(21)
            .setNavTextColor(Color.BLACK)
            .setNavReturnImgPath(context.resources.getDrawable(R.drawable.ic_close))
            .setNavReturnBtnWidth(27)
            .setNavReturnBtnHeight(27)
            .setNavReturnBtnOffsetRightX(9)
            .setLogoHidden(true)
            .setNumFieldOffsetY(numFieldOffsetY.toInt())
            .setSloganOffsetY(sloganOffsetY.toInt())
            .setLogBtnOffsetY(logBtnOffsetY.toInt())
            .addCustomView(customView, true, false) { _, _ -> fireEventFailed() }
            .setAppPrivacyOne("用户协议", "https://studio.example/terms/")
            .setAppPrivacyTwo("隐私条款", "https://studio.example/privacy/")
            .setAppPrivacyColor(Color.parseColor("#222222"), logBtnBgColor)
            .setPrivacyOffsetY(privacyOffsetY.toInt())
            .setCheckBoxWH(14, 14)
            .apply {
                // Only the landscape config narrows the login button, to 320; portrait keeps the
                // SDK's width.
                if (!isPortrait) setLogBtnWidth(320)
            }
            .build()
    }
}
