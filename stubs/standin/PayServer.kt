// Stand-in for the payments server https://api.payments.example/v2/pay (not the real service): it takes orders
// from users signed in at the login stand-in and answers with what the Alipay and WeChat apps would be handed.
// There is no wallet app here, so every order stays unpaid.
package standin

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.URLEncoder
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PayServer(private val login: LoginServer) {
    class Order(val id: String, val uid: String, val type: String, val total: Int)

    /** The merchant's accounts the orders are made for. */
    private val wechatAppId = "wx5tand1n0000000"
    private val alipayAppId = "2021000000000000"
    private val mchId = "1900000000"
    private val key = "standin-merchant-key"
    private val orders = linkedMapOf<String, Order>()

    @Synchronized
    fun reset() = orders.clear()

    @Synchronized
    fun order(id: String): Order? = orders[id]

    @Synchronized
    fun handle(r: Req): Res {
        val user = login.userOf(r.bearer) ?: return Res.unauthorized()
        if (r.method != "POST" || r.path != "pay") return Res.error(404, "NotFoundError", "${r.method} ${r.path}")
        val type = r.str("type")
        val subject = r.str("subject")
        val total = r.json["amount"]!!.jsonObject["total"]!!.jsonPrimitive.int
        if (type !in listOf("alipay", "wechat") || total <= 0) return Res.error(400, "InvalidRequestError", "type or amount")
        val verifiedId = r.headers.getFirst("Verified-Id").orEmpty()
        refusal(verifiedId, total)?.let { return Res.error(403, "AntiAddictionComplianceError", it) }
        val o = Order(UUID.randomUUID().toString().replace("-", ""), user.uid, type, total).also { orders[it.id] = it }
        val now = (System.currentTimeMillis() / 1000).toString()
        return Res.ok(buildJsonObject {
            put("id", o.id)
            put("type", type)
            put("status", "unpaid")
            putJsonObject("amount") { put("total", total); put("currency", "CNY") }
            putJsonObject("details") {
                if (type == "alipay") {
                    put("appid", alipayAppId)
                    val biz = buildJsonObject {
                        put("out_trade_no", o.id); put("total_amount", "%d.%02d".format(total / 100, total % 100))
                        put("subject", subject); put("product_code", "QUICK_MSECURITY_PAY")
                    }
                    // Alipay's order string also has sign_type, a "yyyy-MM-dd HH:mm:ss" timestamp
                    // and an RSA2 signature; here the timestamp is epoch seconds and the sign is
                    // HMAC-SHA256.
                    val params = sortedMapOf("app_id" to alipayAppId, "biz_content" to biz.toString(), "charset" to "utf-8",
                        "method" to "alipay.trade.app.pay", "timestamp" to now, "version" to "1.0")
                    val query = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
                    put("order_str", "$query&sign=${URLEncoder.encode(Base64.getEncoder().encodeToString(sign(query)), "UTF-8")}")
                } else {
                    val nonce = UUID.randomUUID().toString().replace("-", "")
                    val prepayId = "wx" + o.id
                    put("appid", wechatAppId); put("mchid", mchId); put("prepay_id", prepayId); put("package", "Sign=WXPay")
                    put("nonce_str", nonce); put("timestamp", now)
                    // WeChat Pay v2 appends &key= and the merchant key to this string before
                    // hashing; here the key only keys the HMAC.
                    val signed = "appid=$wechatAppId&noncestr=$nonce&package=Sign=WXPay&partnerid=$mchId&prepayid=$prepayId&timestamp=$now"
                    put("sign", sign(signed).joinToString("") { "%02X".format(it) })
                }
            }
        })
    }

    private fun sign(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }.doFinal(text.toByteArray())

    /**
     * Anti-addiction rules: no payment without real-name verification; an ID number shows the player's age, and
     * minors get no payments under 8, at most 50 yuan a payment under 16 and 100 under 18.
     */
    private fun refusal(verifiedId: String, total: Int): String? {
        if (verifiedId.isBlank()) return "real-name verification is required"
        // The check digit of GB 11643 ID numbers is not verified here.
        if (!verifiedId.matches(Regex("\\d{17}[\\dXx]"))) return null
        val birth = runCatching { LocalDate.parse(verifiedId.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull() ?: return null
        val age = Period.between(birth, LocalDate.now()).years
        // Only the single-payment caps apply; the monthly caps of 200 yuan under 16 and 400 under
        // 18 are not kept.
        val single = when {
            age < 8 -> 0
            age < 16 -> 5000
            age < 18 -> 10000
            else -> return null
        }
        return if (total > single) "payment limit for players aged $age" else null
    }
}
