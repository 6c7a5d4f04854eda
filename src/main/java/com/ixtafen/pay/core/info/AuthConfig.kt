/*
 * Holds in memory, process-wide and never saved, the login token and verified id that WechatPay
 * sends when ordering, plus the WeChat app id that WXPayEntryActivity uses.
 */
package com.ixtafen.pay.core.info

/** 下单所需的登录与实名信息，以及最近一次微信订单的appId */
object AuthConfig {
    var userToken = ""
    var verifiedId = ""
    var wechatId = ""

    fun set(userToken: String, verifiedId: String) {
        this.userToken = userToken
        this.verifiedId = verifiedId
    }
}
