/*
 * Declares callbacks for billing outcomes: every callback except onDelayedPurchase carries a
 * BillingEasyResult, queries and purchases report lists, and consume and acknowledge name the
 * purchase by its token.
 */
package com.ixtafen.lib.billing.core.listener

import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.ProductInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo

interface BillingEasyListener {
    fun onConnection(result: BillingEasyResult)

    fun onQueryProduct(result: BillingEasyResult, productInfoList: List<ProductInfo>)

    fun onPurchases(result: BillingEasyResult, purchaseInfoList: List<PurchaseInfo>)

    fun onConsume(result: BillingEasyResult, purchaseToken: String)

    fun onAcknowledge(result: BillingEasyResult, purchaseToken: String)

    /** 补单：之前未完成的购买已支付 */
    fun onDelayedPurchase(purchaseInfo: PurchaseInfo)
}
