/*
 * Plugs WeChat Pay into the payment framework, where the final result arrives later as an "onResp"
 * message in the "ixtafen_pay" namespace rather than through a direct callback. onCreate registers
 * the message listener and the app id with WechatPay, so it must run before pay. pay remembers the
 * pending product in mProductInfo, and the message path ignores anything that arrives while that
 * field is null. onDestroy unregisters the listener.
 */
package com.ixtafen.pay.adapter.wechat

import android.app.Activity
import androidx.annotation.DrawableRes
import com.ixtafen.lib.message.IxtafenMessage
import com.ixtafen.lib.message.Message
import com.ixtafen.lib.message.MessageFactory
import com.ixtafen.pay.core.adapter.BasePayAdapter
import com.ixtafen.pay.core.info.ProductInfo
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener
import com.tencent.mm.opensdk.modelbase.BaseResp

class PayAdapter(onPayListener: OnPayListener) : BasePayAdapter(onPayListener) {
    // 消息监听
    private var mPayMessageFactory: PayMessageFactory? = null

    /**
     * Holds the product of the payment in progress; null means no payment is waiting for a WeChat
     * response.
     */
    private var mProductInfo: ProductInfo? = null

    /**
     * Holds the order id handed over by WechatPay's second callback during the latest pay call. It
     * is not cleared after a result.
     */
    private var orderId: String? = null

    override fun onCreate(activity: Activity) {
        // 注册监听，接收回调
        mPayMessageFactory = PayMessageFactory(activity)
        // The same instance is kept so that onDestroy can unregister it.
        IxtafenMessage.registerMessage(mPayMessageFactory!!)

        WechatPay.regToWx(activity, activity.getString(R.string.pay_wechat_app_id))
    }

    override fun onDestroy(activity: Activity) {
        // This guard lets onDestroy run safely even if onCreate never ran.
        if(mPayMessageFactory != null){
            IxtafenMessage.unregisterMessage(mPayMessageFactory!!)
        }
        mPayMessageFactory = null
    }

    override fun getTag(): String {
        return "wechat"
    }

    @DrawableRes
    override fun getIcon(): Int {
        return R.drawable.ixtafen_pay_ic_zf_wechat
    }

    override fun getName(): String {
        return "微信"
    }

    override fun pay(activity: Activity, productInfo: ProductInfo) {
        mProductInfo = productInfo
        // The first callback clears the pending product and reports errCode directly as state,
        // using the same negative codes WechatApi produces. The trailing lambda records the order
        // id for the later onResp message.
        WechatPay.pay(activity, productInfo, {
            mProductInfo = null
            onPayListener.onPurchases(PurchaseInfo(productInfo, it.orderId).apply {
                state = it.errCode
                error = it.msg
            })
        }) { orderId = it }
    }

    // 接收订单流程完成的消息
    private inner class PayMessageFactory(private val activity: Activity) : MessageFactory() {

        override fun onGetNameSpace(): String {
            return "ixtafen_pay"
        }

        override fun onReceive(message: Message) {
            // Messages are dropped when no payment is pending, for example after the first pay
            // callback has already reported.
            val productInfo = mProductInfo ?: return
            if (message.name == "onResp") {
                // On this path the listener is always called on the UI thread.
                activity.runOnUiThread {
                    val info = PurchaseInfo(productInfo, orderId)
                    val resp = message.getObj("resp") as BaseResp?
                    if(resp != null){
                        // ERR_OK becomes state 1 and ERR_USER_CANCEL becomes -5. Any other SDK
                        // code becomes -4, with the code and errStr in error. A missing resp
                        // object is also reported as -4.
                        when (resp.errCode) {
                            BaseResp.ErrCode.ERR_OK -> {
                                info.state = 1
                            }
                            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                info.state = -5
                                info.error = "取消支付"
                            }
                            else -> {
                                info.state = -4
                                info.error = "code:${resp.errCode},msg:${resp.errStr}"
                            }
                        }
                    }else{
                        info.state = -4
                        info.error = "resp==null"
                    }
                    // Clearing the product before notifying means later onResp messages for this
                    // payment are ignored.
                    mProductInfo = null
                    onPayListener.onPurchases(info)
                }
            }
        }
    }

}
