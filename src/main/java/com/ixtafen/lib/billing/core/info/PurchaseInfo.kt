/*
 * A mutable record of one purchase; addProduct skips null configs, so productList never holds a
 * null entry.
 */
package com.ixtafen.lib.billing.core.info

class PurchaseInfo {
    val productList = mutableListOf<ProductConfig>()
    var purchaseToken: String? = null
    var purchaseTime = 0L
    var state = 0
    var isValid = false
    var baseObj: Any? = null
    var orderId: String? = null

    fun addProduct(productConfig: ProductConfig?) {
        if (productConfig != null) productList.add(productConfig)
    }
}
