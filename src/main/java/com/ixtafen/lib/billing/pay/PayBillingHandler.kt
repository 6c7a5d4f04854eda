/*
 * Adapts the IxtafenPay payment library to the BillingHandler contract, using locally configured
 * ProductConfig entries as the product catalogue. onInit registers MyOnPayListener with
 * IxtafenPay, and purchase relies on that listener rather than the pay callback, so onInit has to
 * run first. The listener turns IxtafenPay purchase states into BillingEasyResult states and
 * passes purchases on to mBillingEasyListener. Prices are kept in fen and reported as yuan strings
 * and micros in CNY.
 */
package com.ixtafen.lib.billing.pay

import android.app.Activity
import android.content.Intent

import com.ixtafen.lib.billing.core.handler.BillingHandler
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.ProductConfig
import com.ixtafen.lib.billing.core.info.ProductInfo
import com.ixtafen.lib.billing.core.listener.BillingEasyListener
import com.ixtafen.lib.pay.IxtafenPay
import com.ixtafen.lib.pay.callback.PayCallback
import com.ixtafen.pay.core.info.PayResult
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener

import java.util.Locale

/**
 * Bridges IxtafenPay into the BillingHandler interface. Prices are kept in fen and reported in
 * CNY.
 */
internal class PayBillingHandler(mBillingEasyListener: BillingEasyListener) : BillingHandler(mBillingEasyListener) {

    /**
     * Set on the first connection call and never reset, so only that first call notifies the
     * listeners; later calls notify no one and just return true.
     */
    private var isConnected = false

    override fun onInit(activity: Activity) {
        IxtafenPay.setOnPayListener(MyOnPayListener())
    }

    override fun getBillingName(): String {
        return "IxtafenPay"
    }

    override fun getProductType(type: String?): String {
        return type ?: ""
    }

    override fun getTJProductType(type: String?): String {
        return type ?: ""
    }

    override fun connection(listener: BillingEasyListener): Boolean {
        if (!isConnected) {
            isConnected = true
            val result = BillingEasyResult().apply {
                isSuccess = true
                state = BillingEasyResult.State.SUCCESS
            }
            listener.onConnection(result)
            // The same result object goes to the caller's listener and to the handler-wide
            // listener.
            mBillingEasyListener.onConnection(result)
        }
        return isConnected
    }

    override fun queryProduct(productCodeList: MutableList<String>, type: String, listener: BillingEasyListener) {
        val productConfigList = findProductConfig(productCodeList)
        // The whole query fails if the lookup returns a different number of entries than codes
        // were asked for. For example, with codes [a, b] and only a configured, the sizes are 1
        // and 2, so an empty list is reported with ERROR_NOT_FOUND.
        if (productConfigList.isEmpty() || productConfigList.size != productCodeList.size) {
            BillingEasyResult().apply {
                isSuccess = false
                responseMsg = "未配置商品"
                state = BillingEasyResult.State.ERROR_NOT_FOUND
                listener.onQueryProduct(this, mutableListOf())
            }
        } else {
            val productInfoList = productConfigList.toProductInfo()
            BillingEasyResult().apply {
                isSuccess = true
                state = BillingEasyResult.State.SUCCESS
                listener.onQueryProduct(this, productInfoList)
            }
        }

    }

    override fun queryOrderLocal(type: String, listener: BillingEasyListener) {
        // 无法实现本地查询
    }

    override fun queryOrderHistory(type: String, listener: BillingEasyListener) {
        // 不支持查询历史订单
    }

    /**
     * Only asks every payment adapter to query orders through IxtafenPay; the listener argument is
     * not used here.
     */
    override fun queryOrderAsync(type: String, listener: BillingEasyListener) {
        IxtafenPay.queryOrder()
    }

    override fun consume(
        purchaseToken: String,
        listener: BillingEasyListener
    ) {
        // Reports success at once without contacting IxtafenPay. The token is the order id, as set
        // in MyOnPayListener.
        BillingEasyResult().apply {
            isSuccess = true
            state = BillingEasyResult.State.SUCCESS
            listener.onConsume(this, purchaseToken)
        }
    }

    override fun acknowledge(
        purchaseToken: String,
        listener: BillingEasyListener
    ) {
        // Like consume, this reports success at once and echoes the token without contacting
        // IxtafenPay.
        BillingEasyResult().apply {
            isSuccess = true
            state = BillingEasyResult.State.SUCCESS
            listener.onAcknowledge(this, purchaseToken)
        }
    }

    override fun purchase(activity: Activity, productCode: String, type: String) {
        val productConfig = findProductInfo(productCode)
        if (productConfig == null) {
            BillingEasyResult().apply {
                isSuccess = false
                responseMsg = "商品不存在"
                state = BillingEasyResult.State.ERROR_NOT_FOUND
                mBillingEasyListener?.onPurchases(this, mutableListOf())
            }
        } else {
            // The configured price is passed on unchanged in fen, which is the unit IxtafenPay.pay
            // takes.
            IxtafenPay.pay(activity, productCode, productConfig.title, productConfig.price, object : PayCallback {
                override fun onCallback(result: PayResult) {
                    // 使用setOnPayListener监听，这里不做任何操作
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun List<ProductConfig>.toProductInfo(): List<ProductInfo> =
        map {
            ProductInfo().apply {
                code = it.code
                type = it.type
                desc = it.desc
                title = it.title
                // Whole-yuan prices drop the decimals and others keep two. For example, 600 fen
                // gives "￥6", and 650 fen gives "￥6.50" formatted with the default locale's
                // decimal separator.
                price = if (it.price % 100 == 0) {
                    "￥${it.price / 100}"
                } else {
                    "￥${String.format(Locale.getDefault(), "%.2f", it.price / 100f)}"
                }
                // One yuan is 100 fen and 1,000,000 micros, so each fen is 10,000 micros: 650 fen
                // gives 6,500,000. The Long multiplier keeps the product from overflowing Int.
                priceAmountMicros = it.price * 10000L
                priceCurrencyCode = "CNY"
            }
        }

    private inner class MyOnPayListener : OnPayListener {
        override fun onPurchases(purchaseInfo: PurchaseInfo) {
            // Only state 1 counts as success.
            val easyResult = BillingEasyResult.build(purchaseInfo.state == 1, purchaseInfo.state, purchaseInfo.error, purchaseInfo)
            if (easyResult.isSuccess) {
                easyResult.state = BillingEasyResult.State.SUCCESS
                val info = com.ixtafen.lib.billing.core.info.PurchaseInfo().apply {
                    addProduct(findProductInfo(purchaseInfo.productInfo.code))
                    // The order id becomes the purchase token, so consume and acknowledge later
                    // receive the order id.
                    purchaseToken = purchaseInfo.orderId
                    // Records when the event was received here, not a time supplied by IxtafenPay.
                    purchaseTime = System.currentTimeMillis()
                    state = 1
                    isValid = true
                    baseObj = purchaseInfo
                    orderId = purchaseInfo.orderId
                }
                mBillingEasyListener.onPurchases(easyResult, mutableListOf(info))
            } else {
                easyResult.responseCode = purchaseInfo.state.toString()
                // Known failure states map as follows: -5 to CANCEL, -2 to ERROR_NOT_LOGIN and -3
                // to ERROR_ANTI_ADDICTION_LIMIT. Any other value becomes ERROR_OTHER and carries
                // the error text; in every failure case the raw state is kept as responseCode.
                if (purchaseInfo.state == -5) {
                    easyResult.state = BillingEasyResult.State.CANCEL
                } else if (purchaseInfo.state == -2) {
                    easyResult.state = BillingEasyResult.State.ERROR_NOT_LOGIN
                } else if (purchaseInfo.state == -3) {
                    easyResult.state = BillingEasyResult.State.ERROR_ANTI_ADDICTION_LIMIT
                } else {
                    easyResult.state = BillingEasyResult.State.ERROR_OTHER
                    easyResult.responseMsg = purchaseInfo.error
                }
                mBillingEasyListener.onPurchases(easyResult, mutableListOf())
            }
        }

        override fun onRePurchases(purchaseInfo: PurchaseInfo) {
            // Re-delivered purchases are forwarded as delayed purchases only when their state is
            // 1; any other state is dropped without a callback.
            if (purchaseInfo.state == 1) {
                val info = com.ixtafen.lib.billing.core.info.PurchaseInfo().apply {
                    addProduct(findProductInfo(purchaseInfo.productInfo.code))
                    purchaseToken = purchaseInfo.orderId
                    purchaseTime = System.currentTimeMillis()
                    state = 1
                    isValid = true
                    baseObj = purchaseInfo
                    orderId = purchaseInfo.orderId
                }
                mBillingEasyListener.onDelayedPurchase(info)
            }
        }
    }
}
