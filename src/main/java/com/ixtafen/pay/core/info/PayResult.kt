/*
 * Result of the payment page: toSuccess builds the code-1 success, while a plain new instance
 * starts at code 0.
 */
package com.ixtafen.pay.core.info

/** 支付页回调的结果：code为1表示成功，否则为错误码 */
class PayResult {
    var code = 0
    var msg: String? = null

    companion object {
        @JvmStatic
        fun toSuccess() = PayResult().apply { code = 1 }
    }
}
