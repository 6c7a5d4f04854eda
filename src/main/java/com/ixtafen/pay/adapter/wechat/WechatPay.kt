/*
 * Orders a product through WechatApi on a worker thread, then hands the returned prepay fields to
 * the WeChat app. regToWx must run first to create and register the shared api. pay reports the
 * order id through onOrderId as soon as ordering succeeds. It calls onResult only when ordering or
 * launching WeChat fails, because the paid result arrives later through WXPayEntryActivity.
 */
package com.ixtafen.pay.adapter.wechat

import android.app.Activity
import android.content.Context
import com.ixtafen.pay.core.info.AuthConfig
import com.ixtafen.pay.core.info.ProductInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatPay {

    /**
     * Stays null until regToWx runs; it is built on the application context, so it does not hold
     * the calling activity.
     */
    private var api: IWXAPI? = null

    fun regToWx(context: Context, appId: String) {
        api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true).apply { registerApp(appId) }
    }

    /**
     * 下单后调起微信支付。下单失败或无法调起时经[onResult]回调；
     * 支付结果由WXPayEntryActivity以"ixtafen_pay"/"onResp"消息送回。
     */
    fun pay(activity: Activity, productInfo: ProductInfo, onResult: (WechatResponse) -> Unit, onOrderId: (String?) -> Unit) {
        // Both callbacks run on this new thread, not the main thread, so callers that touch views
        // must switch threads themselves.
        Thread {
            val response = WechatApi.requestPay(AuthConfig.userToken, AuthConfig.verifiedId, productInfo.productName, productInfo.productPrice)
            if (response.isSuccess) {
                onOrderId(response.orderId)
                val req = PayReq().apply {
                    appId = response.appId
                    partnerId = response.partnerid
                    prepayId = response.prepayId
                    packageValue = response._package
                    nonceStr = response.nonceStr
                    timeStamp = response.timestamp
                    sign = response.sign
                }
                // A null api (regToWx never called) also fails this comparison, so that case is
                // reported as the same launch failure, with errCode -4 and the order id already
                // issued.
                if (api?.sendReq(req) != true) {
                    onResult(WechatResponse().apply {
                        isSuccess = false
                        errCode = -4
                        msg = "调起微信支付失败"
                        orderId = response.orderId
                    })
                }
            } else {
                // On a failed order the WechatApi response itself is passed on, with whatever
                // isSuccess, errCode and msg it carries.
                onResult(response)
            }
        }.start()
    }
}
