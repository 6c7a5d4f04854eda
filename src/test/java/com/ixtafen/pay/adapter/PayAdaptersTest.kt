/*
 * Tests the Alipay and WeChat pay adapters, both through the page that PayKit.pay opens and by
 * calling them directly, and reads each outcome from a PayRecorder. ShadowWXApi takes the place of
 * WeChat's API object and keeps each pay request instead of sending it. wechatApp then delivers
 * the WeChat app's answer through WXPayEntryActivity.onResp. Before each test, setUp logs in with
 * a new token and gives AuthConfig that token and the adult number.
 */
package com.ixtafen.pay.adapter

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.lib.pay.PayKit.await
import com.ixtafen.lib.pay.PayKit.login
import com.ixtafen.lib.pay.PayKit.pay
import com.ixtafen.lib.pay.PayKit.standInToken
import com.ixtafen.lib.pay.PayKit.useAdapters
import com.ixtafen.lib.pay.PayRecorder
import com.ixtafen.lib.pay.R
import com.ixtafen.pay.adapter.ali.AlipayApi
import com.ixtafen.pay.adapter.wechat.WXPayEntryActivity
import com.ixtafen.pay.core.info.AuthConfig
import com.ixtafen.pay.core.info.ProductInfo
import com.ixtafen.standin.StandInRule
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import standin.StandIn

/** The WeChat app taking a pay request (the served SDK hands requests only to a signed WeChat app). */
@Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
class ShadowWXApi {
    /**
     * Every request counts as sent and is kept in sent; the cast expects only pay requests.
     */
    @Implementation
    fun sendReq(req: BaseReq): Boolean = true.also { sent = req as PayReq }
    /**
     * Volatile, so a request written on another thread is seen by the test thread polling in
     * await.
     */
    companion object { @Volatile var sent: PayReq? = null }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWXApi::class])
class PayAdaptersTest {
    @get:Rule val standIn = StandInRule()
    private val rec = PayRecorder()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adult = "110101199001011234"
    private lateinit var token: String

    @Before
    fun setUp() {
        useAdapters(null)
        ShadowWXApi.sent = null
        token = standInToken()
        login(token, adult)
        AuthConfig.set(token, adult)
    }

    /**
     * Reads the message view inside the latest toast; the !! fails if that toast has no custom
     * view.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMsg).text.toString()

    /**
     * Only create() runs before onResp, which hands the activity the answer the WeChat app would
     * send.
     */
    private fun wechatApp(resp: PayResp) = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(resp)

    @Test
    fun alipayOrderEndsUnpaidWithoutTheAlipayApp() {
        val page = pay("Gems", 600, rec).get()
        page.findViewById<View>(R.id.btPay).performClick()          // Alipay is the first pay way
        await { page.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals("发生未知错误", toast())
        page.finish()
        assertEquals(listOf(-4), rec.codes)
    }

    @Test
    fun orderErrors() {
        val minor = "110101202001011234"
        // Taking the calls in order: an empty token and an unknown token each give -2, the minor
        // number gives -3, and an amount of 0 gives -1.
        val codes = listOf(AlipayApi.requestPay("", adult, "Gems", 600), AlipayApi.requestPay("gone", adult, "Gems", 600),
            AlipayApi.requestPay(token, minor, "Gems", 600), AlipayApi.requestPay(token, adult, "Gems", 0)).map { it.errCode }
        assertEquals(listOf(-2, -2, -3, -1), codes)
    }

    @Test
    fun wechatPaysThroughTheWechatApp() {
        // Installs a signed package named com.tencent.mm, so WeChat counts as installed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(byteArrayOf(1)))
        })
        val page = pay("Gems", 600, rec).get()
        // Clicking child 1 of the list picks the second pay way before paying.
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        page.findViewById<View>(R.id.btPay).performClick()
        await { ShadowWXApi.sent != null }
        wechatApp(PayResp().apply { errCode = 0 })
        assertEquals(listOf(1), rec.codes)
        val order = StandIn.pay.order(rec.purchases.single().orderId!!)!!
        // The request sent to WeChat must carry wx followed by the order id as prepayId, so order
        // 7 gives wx7, and the stored order must have type wechat.
        assertEquals("wx" + order.id to "wechat", ShadowWXApi.sent!!.prepayId to order.type)
    }

    @Test
    fun wechatAnswers() {
        val adapter = com.ixtafen.pay.adapter.wechat.PayAdapter(rec).apply { onCreate(activity) }
        for (code in listOf(-2, -1)) {
            ShadowWXApi.sent = null
            adapter.pay(activity, ProductInfo("p1", "Gems", 600))
            await { ShadowWXApi.sent != null }
            wechatApp(PayResp().apply { errCode = code; errStr = "e" })
        }
        adapter.onDestroy(activity)
        // Answers come in loop order: -2 is recorded as -5 with the cancel text, and -1 as -4 with
        // the code and errStr joined.
        assertEquals(listOf(-5 to "取消支付", -4 to "code:-1,msg:e"), rec.purchases.map { it.state to it.error })
    }
}
