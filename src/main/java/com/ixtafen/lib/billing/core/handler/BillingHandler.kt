/*
 * BillingHandler is the base of one billing channel. A subclass sets up in onInit, connects,
 * queries products and orders, consumes or acknowledges tokens and starts purchases, reporting
 * through listeners. Product lookups go through productConfigs, which the game sets before use.
 * findProductConfig keeps the order of the requested codes and drops codes without a config, so
 * [a, x] with only a configured gives [a].
 */
package com.ixtafen.lib.billing.core.handler

import android.app.Activity
import android.content.Intent
import com.ixtafen.lib.billing.core.info.ProductConfig
import com.ixtafen.lib.billing.core.listener.BillingEasyListener

/** 一种计费方式。结果经各方法传入的listener或[mBillingEasyListener]回调 */
abstract class BillingHandler(protected val mBillingEasyListener: BillingEasyListener) {

    /** 游戏配置的商品 */
    var productConfigs: List<ProductConfig> = emptyList()

    abstract fun onInit(activity: Activity)

    abstract fun getBillingName(): String

    abstract fun getProductType(type: String?): String

    abstract fun getTJProductType(type: String?): String

    abstract fun connection(listener: BillingEasyListener): Boolean

    abstract fun queryProduct(productCodeList: MutableList<String>, type: String, listener: BillingEasyListener)

    abstract fun queryOrderLocal(type: String, listener: BillingEasyListener)

    abstract fun queryOrderHistory(type: String, listener: BillingEasyListener)

    abstract fun queryOrderAsync(type: String, listener: BillingEasyListener)

    abstract fun consume(purchaseToken: String, listener: BillingEasyListener)

    abstract fun acknowledge(purchaseToken: String, listener: BillingEasyListener)

    abstract fun purchase(activity: Activity, productCode: String, type: String)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /** 已配置的商品，未配置的商品码略过 */
    protected fun findProductConfig(productCodeList: List<String>): List<ProductConfig> = productCodeList.mapNotNull { findProductInfo(it) }

    /**
     * If codes repeat, the first config with that code wins; an unknown code gives null.
     */
    protected fun findProductInfo(productCode: String): ProductConfig? = productConfigs.firstOrNull { it.code == productCode }
}
