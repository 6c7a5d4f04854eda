/*
 * Runs an Alipay purchase on a background thread. It asks the backend for an order string through
 * AlipayApi, hands that string to the Alipay SDK's PayTask, and turns the SDK status into an
 * AlipayResponse for onResult. onResult is always invoked on that worker thread, not on the
 * caller's thread.
 */
package com.ixtafen.pay.adapter.ali

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.pay.core.info.AuthConfig
import com.ixtafen.pay.core.info.ProductInfo

object AliPay {

    fun pay(activity: Activity, productInfo: ProductInfo, onResult: (response: AlipayResponse) -> Unit) {
        // requestPay returns its result directly from a network post, so the backend call and the
        // PayTask call run on a new thread rather than on the calling thread.
        Thread {
            val response: AlipayResponse = AlipayApi.requestPay(AuthConfig.userToken, AuthConfig.verifiedId, productInfo.productName, productInfo.productPrice)
            if (response.isSuccess) {
                // 构造PayTask 对象
                val alipay = PayTask(activity)
                // 调用支付接口，获取支付结果
                val result = alipay.payV2(response.orderStr, true)
                val resultStatus = result["resultStatus"]
                val resultInfo = result["result"]
                // Only status "9000" forwards the backend response with its orderId. Any other
                // status builds a new failure response with no orderId: "6001" maps to -5 and
                // everything else maps to -4, with the SDK's result text as msg.
                if (resultStatus == "9000") {
                    onResult(response)
                } else {
                    IxtafenLog.logLibError("IxtafenPay", "发起购买失败:code=$resultStatus,result=$resultInfo")
                    val errResponse = AlipayResponse()
                    errResponse.isSuccess = false
                    errResponse.errCode = if (resultStatus == "6001") -5 else -4
                    errResponse.msg = resultInfo
                    onResult(errResponse)
                }
            } else {
                // This is a backend failure, so the response already carries errCode -1, -2 or -3
                // from AlipayApi.
                onResult(response)
            }
        }.start()
    }
}
