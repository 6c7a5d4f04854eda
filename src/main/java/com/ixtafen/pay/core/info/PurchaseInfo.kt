/*
 * Result handed to OnPayListener; a new one has state 0 and no error until the adapter fills them
 * in.
 */
package com.ixtafen.pay.core.info

/** 支付结果：state为1表示成功，否则为错误码，error为错误信息 */
class PurchaseInfo(val productInfo: ProductInfo, val orderId: String? = null) {
    var state = 0
    var error: String? = null
}
