/*
 * Builds the order-creation request for an Alipay payment, posts it as JSON with the user's bearer
 * token and verified id, and maps the reply to an AlipayResponse. A reply with no error object
 * yields appId, orderStr and orderId from data and details. A named error or any failure yields
 * isSuccess false with a numeric errCode. requestPay never throws, because every exception path
 * ends in a failure response.
 */
package com.ixtafen.pay.adapter.ali

import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.pay.core.api.HttpClient
import org.json.JSONObject

object AlipayApi {

    /**
     * One client is shared by every requestPay call on this object.
     */
    private val client = HttpClient()

    /**
     * 请求支付
     *
     * @param userToken  token
     * @param price      价格
     */
    fun requestPay(userToken: String, verifiedId: String, productName: String, price: Int): AlipayResponse {
        // The request body has the shape
        // {"type":"alipay","subject":productName,"amount":{"total":price,"currency":"CNY"}}.
        val json = JSONObject()
        json.put("type", "alipay")
        json.put("subject", productName)
        val amount = JSONObject()
        amount.put("total", price)
        amount.put("currency", "CNY")
        json.put("amount", amount)
        // An empty token is rejected without a network call and reported as -2, the same code as
        // an UnauthorizedError reply.
        if (userToken.isNotEmpty()) {
            try {
                val header = mutableMapOf<String, String>()
                header["Content-Type"] = "application/json"
                header["Authorization"] = "Bearer $userToken"
                header["Verified-Id"] = verifiedId
                val response = client.post("https://api.payments.example/v2/pay", json.toString(), header)
                // A null body counts as a network error (-1). A body that is not valid JSON makes
                // the JSONObject constructor throw, and the outer catch also turns that into -1.
                return if (response.body != null) {
                    val body = JSONObject(response.body)
                    val error = body.optJSONObject("error")
                    if (error == null) {
                        // If data, details, appid, order_str or id is missing, a JSONException is
                        // thrown here, logged with the raw body, and reported as -1.
                        try {
                            val data = body.getJSONObject("data")
                            val details = data.getJSONObject("details")
                            AlipayResponse().apply {
                                appId = details.getString("appid")
                                orderStr = details.getString("order_str")
                                orderId = data.getString("id")
                            }
                        } catch (e: Exception) {
                            IxtafenLog.logLibError("IxtafenPay", "解析数据失败:" + response.body, e)
                            getNetWorkErrorResult()
                        }
                    } else {
                        IxtafenLog.logLibError("IxtafenPay", "请求订单失败:\n" + response.body)
                        // Error names map to codes: AntiAddictionComplianceError gives -3,
                        // UnauthorizedError gives -2, and any other name gives -1. For example,
                        // {"error":{"name":"UnauthorizedError"}} returns isSuccess false and
                        // errCode -2, with no msg.
                        when {
                            error.optString("name") == "AntiAddictionComplianceError" -> {
                                AlipayResponse().apply {
                                    isSuccess = false
                                    errCode = -3
                                }
                            }
                            error.optString("name") == "UnauthorizedError" -> {
                                IxtafenLog.logLibError("IxtafenPay", "登录失效")
                                AlipayResponse().apply {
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
            return AlipayResponse().apply {
                isSuccess = false
                errCode = -2
            }
        }
    }

    /**
     * This shared -1 result covers timeouts, unreadable replies and unrecognised errors. It is the
     * only failure here that sets msg, which holds a user-facing retry prompt.
     */
    private fun getNetWorkErrorResult(): AlipayResponse = AlipayResponse().apply {
        isSuccess = false
        errCode = -1
        msg = "请求超时，请重新尝试"
    }
}
