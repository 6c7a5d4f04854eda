/*
 * Holds a queried product's fields; every field starts empty or zero until the billing handler
 * sets it.
 */
package com.ixtafen.lib.billing.core.info

/** 查询到的商品，price为显示用价格 */
class ProductInfo {
    var code = ""
    var type = ""
    var desc = ""
    var title = ""
    var price = ""
    var priceAmountMicros = 0L
    var priceCurrencyCode = ""
}
