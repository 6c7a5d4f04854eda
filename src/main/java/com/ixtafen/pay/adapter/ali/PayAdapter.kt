/*
 * Plugs Alipay into the payment framework. It supplies the tag, icon and label, needs no lifecycle
 * setup, and turns each AliPay result into a PurchaseInfo for the listener.
 */
package com.ixtafen.pay.adapter.ali

import android.app.Activity
import androidx.annotation.DrawableRes
import com.ixtafen.pay.core.adapter.BasePayAdapter
import com.ixtafen.pay.core.info.ProductInfo
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener

class PayAdapter(onPayListener: OnPayListener) : BasePayAdapter(onPayListener) {
    override fun onCreate(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun getTag(): String {
        return "ali"
    }

    @DrawableRes
    override fun getIcon(): Int {
        return R.drawable.ixtafen_pay_ic_zf_zfb
    }

    override fun getName(): String {
        return "支付宝"
    }

    override fun pay(activity: Activity, productInfo: ProductInfo) {
        AliPay.pay(activity, productInfo) {
            // Runs on AliPay's worker thread. State is 1 on success, otherwise the negative
            // errCode (-1 to -5). Only a forwarded success response carries the backend orderId.
            onPayListener.onPurchases(PurchaseInfo(productInfo, it.orderId).apply {
                state = if (it.isSuccess) {
                    1
                } else {
                    it.errCode
                }
                error = it.msg
            })
        }
    }

}
