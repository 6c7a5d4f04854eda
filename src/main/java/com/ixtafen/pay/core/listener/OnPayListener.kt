/*
 * Callbacks a payment method uses to report fresh purchases and, separately, earlier orders later
 * found paid.
 */
package com.ixtafen.pay.core.listener

import com.ixtafen.pay.core.info.PurchaseInfo

interface OnPayListener {
    fun onPurchases(purchaseInfo: PurchaseInfo)

    /** 补单：之前未完成的订单已支付 */
    fun onRePurchases(purchaseInfo: PurchaseInfo)
}
