/*
 * Creates a WeChat Pay order on the backend and unpacks the signing fields the WeChat SDK needs
 * into a WechatResponse. It follows the same flow as AlipayApi, with the same headers, body shape
 * with type "wechat", and error-code mapping. It reads seven fields from details instead of two,
 * and it stores the returned app id in AuthConfig.wechatId as a side effect. Every failure returns
 * a response rather than throwing.
 */
package com.ixtafen.pay.adapter.wechat

import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.pay.core.api.HttpClient
import com.ixtafen.pay.core.info.AuthConfig
import org.json.JSONObject

object WechatApi {

    /**
     * This client is separate from AlipayApi's and is shared across calls on this object.
     */
    private val client = HttpClient()

    /**
     * 请求支付
     *
     * @param userToken token
     * @param verifiedId verified id
     * @param productName 商品名称
     * @param price 费用
     */
    fun requestPay(userToken: String, verifiedId: String, productName: String, price: Int): WechatResponse {
        // For example, productName "Gems" and price 600 produce
        // {"type":"wechat","subject":"Gems","amount":{"total":600,"currency":"CNY"}}.
        val json = JSONObject()
        json.put("type", "wechat")
        json.put("subject", productName)
        val amount = JSONObject()
        amount.put("total", price)
        amount.put("currency", "CNY")
        json.put("amount", amount)
        // An empty token skips the request and returns -2 with no msg.
        if (userToken.isNotEmpty()) {
            try {
                val header = mutableMapOf<String, String>()
                header["Content-Type"] = "application/json"
                header["Authorization"] = "Bearer $userToken"
                header["Verified-Id"] = verifiedId
                val response = client.post("https://api.payments.example/v2/pay", json.toString(), header)
                // A null body gives -1. A non-JSON body throws in the JSONObject constructor, and
                // the outer catch also returns -1.
                return if (response.body != null) {
                    val body = JSONObject(response.body)
                    val error = body.optJSONObject("error")
                    if (error == null) {
                        try {
                            val data = body.getJSONObject("data")
                            val details = data.getJSONObject("details")
                            // If data.id or any details key is absent, getString throws and the
                            // catch below returns -1. The fields filled in so far are discarded,
                            // but AuthConfig.wechatId may already hold the new app id.
                            val wechatResponse = WechatResponse()
                            wechatResponse.appId = details.getString("appid")
                            // This is a global side effect: AuthConfig.wechatId ends up holding
                            // the appid from the latest reply that contained one.
                            AuthConfig.wechatId = wechatResponse.appId
                            wechatResponse.timestamp = details.getString("timestamp")
                            wechatResponse.nonceStr = details.getString("nonce_str")
                            wechatResponse.partnerid = details.getString("mchid")
                            wechatResponse.prepayId = details.getString("prepay_id")
                            wechatResponse._package = details.getString("package")
                            wechatResponse.sign = details.getString("sign")
                            wechatResponse.orderId = data.getString("id")
                            IxtafenLog.logLibError("IxtafenPay", "请求订单成功:$details")
                            wechatResponse
                        } catch (e: Exception) {
                            IxtafenLog.logLibError("IxtafenPay", "解析数据失败:" + response.body, e)
                            getNetWorkErrorResult()
                        }
                    } else {
                        IxtafenLog.logLibError("IxtafenPay", "请求订单失败:\n" + response.body)
                        // Named errors map as follows: AntiAddictionComplianceError gives -3,
                        // UnauthorizedError gives -2, and any other name gives -1, which also logs
                        // the raw body.
                        when {
                            error.optString("name") == "AntiAddictionComplianceError" -> {
                                WechatResponse().apply {
                                    isSuccess = false
                                    errCode = -3
                                }
                            }
                            error.optString("name") == "UnauthorizedError" -> {
                                IxtafenLog.logLibError("IxtafenPay", "登录失效")
                                WechatResponse().apply {
                                    isSuccess = false
                                    errCode = -2
                                }
                            }
                            else -> {
                                getNetWorkErrorResult()
                            }
                        }
                    }
                } else {
                    getNetWorkErrorResult()
                }
            } catch (e: Exception) {
                IxtafenLog.logLibError("IxtafenPay", "请求失败:", e)
                return getNetWorkErrorResult()
            }
        } else {
            IxtafenLog.logLibError("IxtafenPay", "userToken不能为空")
            val response = WechatResponse()
            response.isSuccess = false
            response.errCode = -2
            return response
        }
    }

    /**
     * This -1 result is the only one here with a msg. It covers timeouts, missing or partial
     * replies and unknown error names.
     */
    private fun getNetWorkErrorResult(): WechatResponse = WechatResponse().apply {
        isSuccess = false
        errCode = -1
        msg = "请求超时，请重新尝试"
    }
}
