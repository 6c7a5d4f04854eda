/*
 * Shared order-result fields; a new instance starts as a success with errCode 0 until changed.
 */
package com.ixtafen.pay.core.info

/** 下单接口的结果 */
open class BasePayResponse {
    var isSuccess = true
    var errCode = 0
    var msg: String? = null
    var appId = ""
    var orderId: String? = null
}
