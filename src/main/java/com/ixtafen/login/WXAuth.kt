/*
 * Runs WeChat OpenSDK login as a singleton. init stores the loginProvider and registers the app
 * id, and it must come first because api is lateinit. launch stores the callback and sends an auth
 * request with the snsapi_userinfo scope. The activity that receives WeChat's reply passes the
 * intent to handleIntent, which routes it to onResp.
 */
package com.ixtafen.login

import android.content.Context
import android.content.Intent
import com.ixtafen.login.api.AuthPlatform
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WXAuth : BaseAuth(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    fun init(context: Context, appId: String, loginProvider: LoginProvider) {
        this.loginProvider = loginProvider
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
    }

    fun launch(callback: (LoginResult) -> Unit) {
        this.callback = callback
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
        })
    }

    fun handleIntent(intent: Intent) = api.handleIntent(intent, this)

    /**
     * Requests started by WeChat are ignored; only responses matter here.
     */
    override fun onReq(baseReq: BaseReq?) {
    }

    /**
     * A code is forwarded to auth for WEIXIN only when it is an auth response with ERR_OK and a
     * non-empty code. Every other response, including other response types, falls through to
     * fireEventFailed.
     */
    override fun onResp(baseResp: BaseResp?) {
        if (baseResp is SendAuth.Resp) {
            log("onResp errCode:${baseResp.errCode} code:${baseResp.code}")
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                val code = baseResp.code
                if (!code.isNullOrEmpty()) {
                    auth(AuthPlatform.WEIXIN, code)
                    return
                }
            }
        }
        fireEventFailed()
    }

    fun checkInstalled(context: Context): Boolean {
        // Detects WeChat by asking for a launch intent for its package, not through the SDK.
        return context.packageManager.getLaunchIntentForPackage("com.tencent.mm") != null
    }
}
