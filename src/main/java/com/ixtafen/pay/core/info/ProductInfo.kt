package com.ixtafen.pay.core.info

/** @param productPrice 价格，单位分 */
class ProductInfo(val code: String, val productName: String, val productPrice: Int) {
    /** 创建即发起支付的时间 */
    val beginTime = System.currentTimeMillis()
}
