/*
 * Tests IxtafenPay's checks and its pay page through PayKit helpers. They cover which codes come
 * back before the page opens, how a price is shown, what closing the page or choosing a pay way
 * whose app is missing reports, and how union mode pays without showing the page. PayRecorder
 * collects every reported code and purchase. useAdapters(null) before each test brings back the
 * default pay ways.
 */
package com.ixtafen.lib.pay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.lib.pay.PayKit.login
import com.ixtafen.lib.pay.PayKit.pay
import com.ixtafen.lib.pay.PayKit.useAdapters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IxtafenPayTest {
    private val rec = PayRecorder()

    @Before
    fun reset() = useAdapters(null)

    @Test
    fun checksBeforeThePayPage() {
        login(null, null)
        pay("", 600, rec)            // no product name: -7 even when logged out
        pay("Gems", 600, rec)        // not logged in
        login("tok", null)
        pay("Gems", 600, rec)        // not real-name authenticated
        login("tok", "vid")
        useAdapters { emptyList() }
        pay("Gems", 600, rec)        // no pay way
        // Each code matches the state of the purchase passed with it.
        assertEquals(listOf(-7, -2, -8, -9), rec.codes)
        assertEquals(listOf(-7, -2, -8, -9), rec.purchases.map { it.state })

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A second pay made while the first one is still in progress is turned away with -6.
        IxtafenPay.pay(host, "p1", "Gems", 600, PayRecorder())
        IxtafenPay.pay(host, "p1", "Gems", 600, rec)
        assertEquals(-6, rec.codes.last())
    }

    @Test
    fun showsTheProductAndBackCancels() {
        login("tok", "vid")
        // Prices are in fen. 1200 prints as 12 with no decimals, and 1250 prints as 12.50.
        for ((price, shown) in listOf(1200 to "12", 1250 to "12.50")) {
            val page = pay("Gems", price, rec).get()
            assertEquals("确认支付 ￥$shown", page.findViewById<TextView>(R.id.btPay).text.toString())
            assertEquals("Gems", page.findViewById<TextView>(R.id.epName).text.toString())
            assertEquals("￥$shown", page.findViewById<TextView>(R.id.epPrice).text.toString())
            page.findViewById<View>(R.id.ivClose).performClick()
            page.finish()            // Android's back calls finish(); Robolectric's only marks the page finishing
        }
        // Each page reports -5 exactly once, although both the close button and finish ran.
        assertEquals(listOf(-5, -5), rec.codes)
        assertEquals(listOf(-5, -5), rec.purchases.map { it.state })
    }

    @Test
    fun wechatNotInstalled() {
        login("tok", "vid")
        val page = pay("Gems", 600, rec).get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The default adapters give two pay ways, listed in this order.
        assertEquals(listOf("支付宝", "微信"), (0..1).map { (list.getChildAt(it).findViewById<TextView>(R.id.tvName)).text.toString() })
        list.getChildAt(1).performClick()
        page.findViewById<View>(R.id.btPay).performClick()
        // The toast uses a custom view, so its text is read from tvMsg.
        assertEquals("未检测到微信，请安装微信后再进行支付", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMsg).text)
        page.finish()
        // -10 is the only code, so finishing the page afterwards adds no cancel.
        assertEquals(listOf(-10), rec.codes)
    }

    @Test
    fun unionModePaysAtOnceAndFinishesOnEveryResult() {
        login(null, null)            // union mode asks for neither login nor real-name
        useAdapters { listOf(UnionAdapter(it, 1)) }
        val paid = pay("Gems", 600, rec).get()
        // In union mode the pay dialog layout stays invisible.
        assertEquals(View.INVISIBLE, paid.findViewById<View>(R.id.rlDialogPay).visibility)
        useAdapters { listOf(UnionAdapter(it, -4)) }
        val failed = pay("Gems", 600, rec).get()
        // After a second both pages are finishing. The success carries order-1, and the failure
        // has no order id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(paid.isFinishing && failed.isFinishing)
        assertEquals(listOf(1, -4), rec.codes)
        assertEquals(listOf("order-1" to 1, null to -4), rec.purchases.map { it.orderId to it.state })
    }
}
