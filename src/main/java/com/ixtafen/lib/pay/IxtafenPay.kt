package com.ixtafen.lib.pay

import android.app.Activity
import android.content.Intent

import com.ixtafen.lib.pay.callback.PayCallback
import com.ixtafen.pay.core.adapter.BasePayAdapter
import com.ixtafen.pay.core.info.PayResult
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener


/**
 * Single entry point that starts the payment screen, passes privacy consent and order queries to
 * every payment adapter, and relays adapter purchase events. The adapters are created lazily on
 * first use and all report to mOnPayListener, which forwards to the listener last stored by
 * setSdkPayListener. setOnPayListener keeps a separate listener that, within this object, only
 * getUserOnPayListener reads.
 */
object IxtafenPay {
    private var sdkOnPayListener: OnPayListener? = null
    private var userOnPayListener: OnPayListener? = null
    private val mOnPayListener: OnPayListener = MyOnPayListener()
    /**
     * Created on the first access from agreePrivacy, queryOrder or getPayAdapterList, with every
     * adapter bound to the forwarding listener.
     */
    private val payAdapterList: List<BasePayAdapter> by lazy {
        BasePayAdapter.create(mOnPayListener)
    }

    /**
     * @param code 商品码
     * @param name 商品名称
     * @param priceAmount 以人民币（分）为单位，即10表示0.1元
     * @param callback 支付结果回调
     */
    @JvmStatic
    fun pay(activity: Activity, code: String, name: String, priceAmount: Int, callback: PayCallback) {
        // Only one payment may be started while IIxtafenPayActivity.callback is set. A second call
        // is answered at once with code -6, and no activity starts.
        if (IIxtafenPayActivity.callback == null) {
            IIxtafenPayActivity.callback = callback
            // The product details travel as intent extras, with the price as an Int in fen.
            activity.startActivity(Intent(activity, IIxtafenPayActivity::class.java).apply {
                putExtra("productCode", code)
                putExtra("productName", name)
                putExtra("productPrice", priceAmount)
            })
        } else {
            callback.onCallback(PayResult().apply {
                this.code = -6
            })
        }
    }

    @JvmStatic
    fun agreePrivacy(activity: Activity) {
        for (payAdapter in payAdapterList) {
            payAdapter.onAgreePrivacy(activity)
        }
    }

    @JvmStatic
    fun setOnPayListener(onPayListener: OnPayListener?) {
        userOnPayListener = onPayListener
    }

    @JvmStatic
    fun queryOrder() {
        for (payAdapter in payAdapterList) {
            payAdapter.queryOrder()
        }
    }

    internal fun getUserOnPayListener(): OnPayListener? {
        return userOnPayListener
    }

    internal fun setSdkPayListener(onPayListener: OnPayListener?) {
        sdkOnPayListener = onPayListener
    }

    internal fun getPayAdapterList() = payAdapterList

    /**
     * When no SDK listener is stored, events are dropped.
     */
    private class MyOnPayListener : OnPayListener {
        override fun onPurchases(purchaseInfo: PurchaseInfo) {
            // SDK监听
            sdkOnPayListener?.onPurchases(purchaseInfo)
        }

        override fun onRePurchases(purchaseInfo: PurchaseInfo) {
            // SDK监听
            sdkOnPayListener?.onRePurchases(purchaseInfo)
        }
    }
}
