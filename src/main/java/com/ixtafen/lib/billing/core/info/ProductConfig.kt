package com.ixtafen.lib.billing.core.info

/** 游戏配置的商品，price单位分 */
class ProductConfig(val code: String, val type: String, val desc: String, val title: String, val price: Int)
