/*
 * Tests PayBillingHandler, which runs purchases through IxtafenPay and reports them as
 * BillingEasyListener callbacks. Products are configured with prices in fen, and a union adapter
 * makes the pay page finish without user input. Every listener call is logged as a string, so
 * tests compare the exact order and content of callbacks. The second test feeds pay results
 * directly to the listener that onInit registers with IxtafenPay, to check how each state code
 * becomes a billing result.
 */
package com.ixtafen.lib.billing.pay

import android.app.Activity
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.ProductConfig
import com.ixtafen.lib.billing.core.info.ProductInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo
import com.ixtafen.lib.billing.core.listener.BillingEasyListener
import com.ixtafen.lib.pay.IIxtafenPayActivity
import com.ixtafen.lib.pay.IxtafenPay
import com.ixtafen.lib.pay.PayKit.useAdapters
import com.ixtafen.lib.pay.UnionAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.ixtafen.pay.core.info.ProductInfo as PayProduct
import com.ixtafen.pay.core.info.PurchaseInfo as PayPurchase

@RunWith(RobolectricTestRunner::class)
class PayBillingHandlerTest {
    private val events = mutableListOf<String>()
    private val listener = object : BillingEasyListener {
        override fun onConnection(result: BillingEasyResult) { events += "connection ${result.isSuccess}" }
        override fun onQueryProduct(result: BillingEasyResult, productInfoList: List<ProductInfo>) {
            events += "query ${result.state}" + productInfoList.joinToString("") { " ${it.code}=${it.price}/${it.priceAmountMicros}" }
        }
        override fun onPurchases(result: BillingEasyResult, purchaseInfoList: List<PurchaseInfo>) {
            events += "purchase ${result.state} ${result.responseMsg}" + purchaseInfoList.joinToString("") { " ${it.purchaseToken}:${it.productList.single().code}" }
        }
        override fun onConsume(result: BillingEasyResult, purchaseToken: String) { events += "consume ${result.isSuccess} $purchaseToken" }
        override fun onAcknowledge(result: BillingEasyResult, purchaseToken: String) { events += "acknowledge ${result.isSuccess} $purchaseToken" }
        override fun onDelayedPurchase(purchaseInfo: PurchaseInfo) { events += "delayed ${purchaseInfo.orderId}" }
    }
    private val handler = PayBillingHandler(listener).apply {
        // The last argument is the price in fen. 1200 shows as ￥12 and 1250 as ￥12.50, and
        // priceAmountMicros is fen times 10000: 12000000 and 12500000.
        productConfigs = listOf(ProductConfig("gem", "inapp", "", "Gems", 1200), ProductConfig("coin", "inapp", "", "Coins", 1250))
    }
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun buysThroughThePayPage() {
        // A union adapter with result 1 completes the payment at once and reports order-1.
        useAdapters { listOf(UnionAdapter(it, 1)) }
        handler.onInit(game)
        // Both calls return true, even though only the first produces listener events.
        assertTrue(handler.connection(listener) && handler.connection(listener))
        handler.queryProduct(mutableListOf("gem", "coin"), "inapp", listener)
        handler.purchase(game, "gem", "inapp")
        // purchase starts the pay activity. Building that activity from the started intent runs
        // the page, which pays through the union adapter.
        Robolectric.buildActivity(IIxtafenPayActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        handler.consume("order-1", listener)
        handler.acknowledge("order-1", listener)
        assertEquals(listOf(
            "connection true", "connection true",  // the first call tells both listeners, the second nobody
            "query SUCCESS gem=￥12/12000000 coin=￥12.50/12500000",
            "purchase SUCCESS null order-1:gem",
            "consume true order-1", "acknowledge true order-1"), events)
    }

    @Test
    fun unknownProductsAndPayResults() {
        // These calls come before onInit. One unknown id fails the whole query with
        // ERROR_NOT_FOUND, and buying it reports ERROR_NOT_FOUND with the message 商品不存在.
        handler.queryProduct(mutableListOf("gem", "none"), "inapp", listener)
        handler.purchase(game, "none", "inapp")
        handler.onInit(game)
        val pay = IxtafenPay.getUserOnPayListener()!!
        // States map as -5 CANCEL, -2 ERROR_NOT_LOGIN, -3 ERROR_ANTI_ADDICTION_LIMIT and -4
        // ERROR_OTHER, and each error text becomes responseMsg.
        for ((state, error) in listOf(-5 to "a", -2 to "b", -3 to "c", -4 to "d")) {
            pay.onPurchases(PayPurchase(PayProduct("gem", "Gems", 1200), "o").also { it.state = state; it.error = error })
        }
        // A re-purchase reaches onDelayedPurchase only when it succeeded: state -4 produces
        // nothing, while state 1 reports order o2.
        pay.onRePurchases(PayPurchase(PayProduct("gem", "Gems", 1200), "o1").also { it.state = -4 })
        pay.onRePurchases(PayPurchase(PayProduct("gem", "Gems", 1200), "o2").also { it.state = 1 })
        assertEquals(listOf("query ERROR_NOT_FOUND", "purchase ERROR_NOT_FOUND 商品不存在",
            "purchase CANCEL a", "purchase ERROR_NOT_LOGIN b", "purchase ERROR_ANTI_ADDICTION_LIMIT c", "purchase ERROR_OTHER d",
            "delayed o2"), events)
    }
}
