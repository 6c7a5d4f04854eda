/*
 * Order result carrying the prepay fields that WechatPay copies into a PayReq, each empty by
 * default.
 */
package com.ixtafen.pay.adapter.wechat

import com.ixtafen.pay.core.info.BasePayResponse

class WechatResponse : BasePayResponse() {
    var timestamp = ""
    var nonceStr = ""
    var partnerid = ""
    var prepayId = ""
    var _package = ""
    var sign = ""
}
