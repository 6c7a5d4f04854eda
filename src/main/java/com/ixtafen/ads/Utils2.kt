package com.ixtafen.ads

import com.anythink.core.api.ATAdInfo
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdRevenue

/**
 * Ids not listed come back as "unknown <id>", so the raw id still reaches the reports.
 */
private fun networkName(atAdInfo: ATAdInfo): String {
    return when (atAdInfo.networkFirmId) {
        1 -> "facebook"
        2 -> "admob"
        3 -> "inmobi"
        4 -> "Flurry"
        5 -> "applovin"
        6 -> "Mintegral"
        7 -> "mopub"
        8 -> "Tencent"
        9 -> "chartboost"
        10 -> "tapjoy"
        11 -> "ironsource"
        12 -> "unity"
        13 -> "vungle"
        14 -> "adcolony"
        15 -> "Toutiao"
        16 -> "JuLiangChuanMei"
        17 -> "Oneway"
        19 -> "JinShanYun"
        21 -> "appnext"
        22 -> "Baidu"
        23 -> "Nend"
        24 -> "Maio"
        25 -> "StartApp"
        26 -> "SuperAwesome"
        28 -> "kuaishou"
        29 -> "sigmob"
        32 -> "myTarget"
        35 -> "MyOffer"
        36 -> "Ogury"
        37 -> "fyber"
        39 -> "Huawei"
        45 -> "Kidoz"
        66 -> "TopOnAdx"
        else -> "unknown ${atAdInfo.networkFirmId}"
    }
}

/**
 * copy leaves the base ad unchanged, so each event merges its own ad info.
 */
fun Ad.merge(atAdInfo: ATAdInfo): Ad {
    return copy(
        network = networkName(atAdInfo),
        networkAdUnitId = atAdInfo.networkPlacementId.orEmpty(),
        revenue = AdRevenue(atAdInfo.ecpm / 1000.0, atAdInfo.currency.orEmpty()),
        extra = atAdInfo,
    )
}
