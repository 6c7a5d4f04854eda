// Stand-in for the QQ open SDK entry point com.tencent.tauth.Tencent (not served by any registry):
// login completes at once in memory with an openid generated once per instance.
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
        openId = generatedOpenId
        listener.onComplete(JSONObject().put("openid", openId))
        return 0
    }

    companion object {
        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean) {}

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId)

        /** Login answers straight through its listener, so no activity result is pending. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean = false
    }
}
