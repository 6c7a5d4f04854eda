// Stand-in for the QQ open SDK entry point com.tencent.tauth.Tencent (not served by any registry):
// login opens the QQ app for a result, and the result handed back completes it with an openid
// generated once per instance (RESULT_OK) or cancels it.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import java.util.UUID

class Tencent private constructor(val appId: String) {
    private val generatedOpenId = UUID.randomUUID().toString().replace("-", "").uppercase()

    /** Empty until a login completes. */
    var openId: String = ""
        private set
    val isSessionValid: Boolean get() = openId.isNotEmpty()

    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        pending = this
        activity.startActivityForResult(Intent("com.tencent.open.login").setPackage("com.tencent.mobileqq"), REQUEST_LOGIN)
        return 0
    }

    companion object {
        const val REQUEST_LOGIN = 0x2b6d
        private var pending: Tencent? = null

        /**
         * Keeps nothing; the QQ SDK records the user's permission with it.
         */
        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean) {}

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId)

        /** Completes the pending login from the QQ app's result; other results are not QQ's. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean {
            val tencent = pending?.takeIf { requestCode == REQUEST_LOGIN } ?: return false
            pending = null
            if (resultCode == Activity.RESULT_OK) {
                tencent.openId = tencent.generatedOpenId
                // Only openid is sent; the QQ SDK's login response also has access_token and
                // expires_in.
                listener.onComplete(JSONObject().put("openid", tencent.openId))
            } else {
                listener.onCancel()
            }
            return true
        }
    }
}
