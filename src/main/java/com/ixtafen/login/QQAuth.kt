/*
 * Handles QQ login through the Tencent SDK and passes the resulting openid to the shared auth flow
 * with AuthPlatform.QQ. Call init before launch, because the lateinit Tencent instance is created
 * there. The host Activity must forward its activity results to handleActivityResult, which routes
 * them into this object's IUiListener callbacks. Success calls auth, while error, cancel or a
 * response without an openid calls fireEventFailed.
 */
package com.ixtafen.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixtafen.login.api.AuthPlatform
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

object QQAuth : BaseAuth(), IUiListener {
    private lateinit var tencent: Tencent

    fun init(context: Context, appId: String, loginProvider: LoginProvider) {
        this.loginProvider = loginProvider
        // Set before createInstance, so the instance is created with permission already marked as
        // granted.
        Tencent.setIsPermissionGranted(true)
        // The application context keeps this long-lived singleton from holding onto an Activity.
        tencent = Tencent.createInstance(appId, context.applicationContext)

    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }

    fun launch(activity: Activity, callback: (LoginResult) -> Unit) {
        this.callback = callback
        // An existing valid session with an openid skips the QQ login screen.
        if (tencent.isSessionValid && !tencent.openId.isNullOrEmpty()) {
            auth(AuthPlatform.QQ, tencent.openId)
        } else {
            tencent.login(activity, "get_simple_userinfo", this)
        }
    }

    override fun onComplete(response: Any?) {
        if (response is JSONObject && response.has("openid")) {
            auth(AuthPlatform.QQ, response.getString("openid"))
        } else {
            fireEventFailed()
        }
    }

    override fun onError(error: UiError?) {
        log("qqAuth error:${error?.errorMessage}")
        fireEventFailed()
    }

    override fun onCancel() {
        fireEventFailed()
    }

    /**
     * Warnings are only logged and neither finish nor fail the login.
     */
    override fun onWarning(code: Int) {
        log("qqAuth warning$code")
    }

    fun checkInstalled(context: Context): Boolean {
        return context.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq") != null
    }
}
