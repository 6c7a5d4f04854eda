/*
 * Receives WeChat's payment callback intent and forwards the result as a message. onCreate hands
 * the intent to a WeChat API built with AuthConfig.wechatId, which calls onResp back with the
 * result. onResp posts it as "ixtafen_pay"/"onResp" and closes the activity, so the page never
 * stays on screen.
 */
package com.ixtafen.pay.adapter.wechat

import android.app.Activity
import android.os.Bundle
import com.ixtafen.lib.message.IxtafenMessage
import com.ixtafen.lib.message.Message
import com.ixtafen.pay.core.info.AuthConfig
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果页。微信只回调 <游戏包名>.wxapi.WXPayEntryActivity：游戏清单中以activity-alias指向本类，
 * 或在该包中声明一个继承本类的空Activity。
 */
open class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When handleIntent answers false the intent was not handled here, so the activity
        // finishes at once instead of staying open with nothing to show.
        if (!WXAPIFactory.createWXAPI(this, AuthConfig.wechatId).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // The resp object travels in the message under the key "resp" and may be null.
        IxtafenMessage.sendMessage(Message("ixtafen_pay", "onResp").putObj("resp", resp))
        finish()
    }
}
