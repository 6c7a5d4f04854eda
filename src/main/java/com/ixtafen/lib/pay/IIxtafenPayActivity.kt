/*
 * Runs one in-app payment: it reads the product from the launching intent, checks the user's
 * state, lets the user pick a pay channel, starts the payment through the matching BasePayAdapter
 * and reports the outcome. onCreate validates the input, registers MyOnPayListener with IxtafenPay
 * and builds the UI. payBegin hands the product to an adapter, whose result comes back through
 * onPurchases into doneSuccess or payComplete and then doneFail. Both update the shared
 * lastPayResult and mPurchaseInfo, which finish reports to the static callback and to IxtafenPay's
 * user listener. A visible progress bar marks a payment in progress. In union mode there is a
 * single non-ali, non-wechat adapter, the dialog is hidden and payment starts at once.
 */
package com.ixtafen.lib.pay

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.tools.IxtafenSdkTools
import com.ixtafen.lib.pay.adapter.PayWayUIAdapter
import com.ixtafen.lib.pay.callback.PayCallback
import com.ixtafen.login.BaseLoginManager
import com.ixtafen.pay.core.adapter.BasePayAdapter
import com.ixtafen.pay.core.info.AuthConfig
import com.ixtafen.pay.core.info.PayResult
import com.ixtafen.pay.core.info.ProductInfo
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.ads
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * ewpay支付落地页面，用于渲染UI、调起支付、显示支付方式
 */
internal class IIxtafenPayActivity : AppCompatActivity() {

    /**
     * TOAST_TYPE_* select the toast icon in showToast.
     */
    companion object {
        private const val TOAST_TYPE_TEXT = 0
        private const val TOAST_TYPE_RIGHT = 1
        private const val TOAST_TYPE_ERROR = -1

        /**
         * Static, so it outlives the activity instance; finish invokes it once and then clears it,
         * so a second finish does not call it again.
         */
        var callback: PayCallback? = null
    }

    /**
     * Reading isUnion first also loads payAdapterList.
     */
    private val isUnion by lazy { isUnionPlatform() }
    private val payAdapterList: List<BasePayAdapter> by lazy { IxtafenPay.getPayAdapterList() }
    private val recyclerViewAdapter by lazy { PayWayUIAdapter(payAdapterList) }

    /**
     * Product fields come from intent extras in onCreate and are reused whenever a ProductInfo or
     * PurchaseInfo is built.
     */
    private var productCode = ""
    private var productName = ""
    /**
     * Price in hundredths of the displayed unit, e.g. 1999 is shown as ￥19.99.
     */
    private var productPrice = 0

    private lateinit var mToastView: LinearLayoutCompat
    private var mPurchaseInfo: PurchaseInfo? = null

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    private val tvPay by lazy { findViewById<TextView>(R.id.btPay) }
    private val llDialogTip by lazy { findViewById<View>(R.id.llDialogTip) }
    private val rlDialogPay by lazy { findViewById<View>(R.id.rlDialogPay) }

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Tag of the selected adapter; payBegin matches it against BasePayAdapter.tag.
     */
    private var mChoosePlatform = ""
    private val mPayListener = MyOnPayListener()

    /**
     * 界面退出时回调的支付结果
     */
    private var lastPayResult = PayResult()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialised first because showToast builds its Toast from IxtafenCore.getContext.
        IxtafenCore.init(application)
        // Registered before any adapter can pay, so results reach this page; onDestroy unregisters
        // it.
        IxtafenPay.setSdkPayListener(mPayListener)
        // Inflated once and reused by every showToast call.
        mToastView = LayoutInflater.from(this)
            .inflate(R.layout.ixtafen_pay_toast_layout, null) as LinearLayoutCompat
        productCode = intent.getStringExtra("productCode") ?: ""
        productName = intent.getStringExtra("productName") ?: ""
        productPrice = intent.getIntExtra("productPrice", 0)
        // The layout must be set before the early exits below, because doneFail reads progressBar
        // and tvPay through findViewById.
        setContentView(R.layout.ixtafen_pay_activity_layout)
        // A missing name or a price of zero or less ends the page with code -7.
        if (productName.isEmpty() || productPrice <= 0) {
            doneFail(-7)
            finish()
            return
        }

        // Outside union mode a user token and a real-name auth id are both required; whichever is
        // missing decides the code, -2 or -8.
        if (!isUnion) {
            val authId = EwPolicySDK.realNameAuthVerifiedId(this)
            val userToken = BaseLoginManager.getUserToken()
            if (userToken?.isNotEmpty() == true) {
                if (authId?.isNotEmpty() == true) {
                    AuthConfig.set(userToken, authId)
                } else {
                    doneFail(-8, "请先进行实名认证")
                    finish()
                    return
                }
            } else {
                doneFail(-2, "请先登录")
                finish()
                return
            }
        }

        // No adapters means nothing to pay with, so code -9.
        if (payAdapterList.isEmpty()) {
            doneFail(-9)
            finish()
            return
        }
        // The first adapter is preselected, and every adapter gets onCreate here, matched by
        // onDestroy later.
        payAdapterList.run {
            if (isNotEmpty()) {
                mChoosePlatform = first().tag
                forEach { it.onCreate(this@IIxtafenPayActivity) }
            }
        }

        // initUnion runs last because in union mode it calls payBegin, which needs the button and
        // the selected platform already set up.
        initWindow()
        initContent()
        initBtPay()
        initBtClose()
        initPayWay()
        initUnion()
    }

    override fun onPause() {
        super.onPause()
        // The ads call is only made when the ads component class is present at runtime.
        if (IxtafenSdkTools.containsClass("com.ixtafen.sdkx.AdsComponent")) {
            // 主动设置暂停一次开屏广告逻辑的执行
            ads.skipSplashAdOnce()
        }
    }

    override fun onResume() {
        super.onResume()
        // 若当前进度条为隐藏状态，则不需此处理
        if (progressBar.visibility == View.GONE) return

        // 聚合订单，无需此处理
        if (isUnion) return

        // 5秒后仍在加载则隐藏进度条并恢复支付按钮
        handler.postDelayed({
            // Runs 5 s after resume. If no result has cleared the progress bar by then, it hides
            // it and re-enables the pay button so the user can retry.
            if (progressBar.visibility != View.GONE) {
                progressBar.visibility = View.GONE
                tvPay.isEnabled = true
            }
        }, 5000L)
    }

    /**
     * 刘海屏适配，取消状态栏
     */
    private fun initWindow() {
        // Short-edges cutout mode exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }

        val decorView = window.decorView
        // Hides the status and navigation bars; sticky immersive lets them reappear briefly on
        // swipe.
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * 点击支付按钮开始支付处理
     */
    private fun payBegin(platform: String) {
        // Locks the button and clears the previous result, so finish cannot report a stale
        // PurchaseInfo.
        tvPay.isEnabled = false
        mPurchaseInfo = null
        progressBar.visibility = View.VISIBLE

        // Only the first adapter whose tag matches is used; the return stops the scan there.
        payAdapterList.forEach {
            if (it.tag == platform) {
                // 检查微信是否安装
                val result = checkPayApp(platform)
                if (result) {
                    val productInfo =
                        ProductInfo(productCode, productName, productPrice)
                    if (IxtafenSdkTools.containsClass("com.ixtafen.sdkx.AdsComponent")) {
                        // 主动设置暂停一次开屏广告逻辑的执行
                        ads.skipSplashAdOnce()
                    }
                    it.pay(this, productInfo)
                }
                return
            }
        }
    }

    /**
     * 支付回调处理
     */
    private fun payComplete(purchaseInfo: PurchaseInfo) {
        // Success (state 1) is handled directly in onPurchases; only failures arrive here.
        if (purchaseInfo.state != 1) {
            runOnUiThread {
                val elapsed = System.currentTimeMillis() - purchaseInfo.productInfo.beginTime
                val fail = Runnable { doneFail(purchaseInfo.state, purchaseInfo.error) }
                // Keeps the progress visible for at least 800 ms, e.g. a failure 300 ms after
                // beginTime is shown after a further 500 ms.
                if (elapsed < 800) {
                    // 距开始支付不足800ms时延迟处理
                    handler.postDelayed(fail, 800 - elapsed)
                } else {
                    fail.run()
                }
            }
        }
    }

    /**
     * Records the failure code, replaces mPurchaseInfo with one built from the product and this
     * code, resets the busy UI and shows a message per code. In union mode it then finishes.
     */
    private fun doneFail(code: Int, msg: String? = null) {
        //回调支付结果
        lastPayResult.code = code
        lastPayResult.msg = msg
        mPurchaseInfo = PurchaseInfo(ProductInfo(productCode, productName, productPrice))
            .also { it.state = code }
            .also { it.error = msg }

        //终止进度条，开启支付按钮使用
        progressBar.visibility = View.GONE
        tvPay.isEnabled = true

        // -5 (cancel) is silent. -10 needs a non-null msg because of the !!. -3 swaps the pay
        // dialog for the age tip.
        when (code) {
            -5 -> {
                // 用户取消不用提示
            }
            -10 -> {
                // 未安装支付应用，提示传入的信息
                showToast(TOAST_TYPE_TEXT, msg!!)
            }
            -2 -> {
                //登录状态失效，请重新登录
                showToast(TOAST_TYPE_ERROR, "登录失效，请重新登录")
            }
            -1 -> {
                //"请求超时，请重新尝试"
                showToast(TOAST_TYPE_TEXT, "请求超时，请重新尝试")
            }
            -3 -> {
                llDialogTip.visibility = View.VISIBLE
                initDialogTipWidth()
                rlDialogPay.visibility = View.GONE
                val btConfirm = findViewById<TextView>(R.id.btConfirm)
                findViewById<TextView>(R.id.tvAgeTip).text =
                    HtmlCompat.fromHtml(
                        getString(R.string.ixtafen_pay_age_tip),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                setClickAnim(btConfirm)
                btConfirm.setOnClickListener { finish() }
                // Skips the union finish; the page closes only when the user confirms the tip.
                return
            }
            -4 -> {
                //"发生未知错误"
                showToast(TOAST_TYPE_ERROR, "发生未知错误")
            }
            else -> {}
        }
        // Union mode has no pay dialog to return to, so any failure closes the page.
        if (isUnion) {
            finish()
        }
    }

    private fun doneSuccess() {
        showToast(TOAST_TYPE_RIGHT, "支付成功")
        // Only records success; the caller, onPurchases, finishes the page.
        lastPayResult = PayResult.toSuccess()
    }

    /**
     * 检测是否安装支付应用
     * @param platform 支付渠道
     * @return 已安装返回 true, 未安装返回 false
     */
    private fun checkPayApp(platform: String): Boolean {
        // Only "wechat" is checked; every other platform is treated as installed.
        return when (platform) {
            "wechat" -> {
                if (!queryInstalled(this, "com.tencent.mm")) {
                    doneFail(
                        -10,
                        "未检测到微信，请安装微信后再进行支付"
                    )
                    return false
                }
                return true
            }
            else -> true
        }
    }

    private fun queryInstalled(context: Context, packageName: String): Boolean {
        return try {
            // A missing package throws NameNotFoundException, which is reported as false.
            context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun initBtPay() {
        setClickAnim(tvPay)
        tvPay.setOnClickListener {
            payBegin(mChoosePlatform)
        }
        // 500 gives "5". 1999 gives BigDecimal(19.99) rounded HALF_UP to two places, so binary
        // error in the double does not leak into the label.
        tvPay.text = if (productPrice % 100 == 0) {
            getString(R.string.ixtafen_pay_confirm_pay, (productPrice / 100).toString())
        } else {
            getString(
                R.string.ixtafen_pay_confirm_pay,
                BigDecimal(productPrice / 100.0).setScale(2, RoundingMode.HALF_UP)
            )
        }
    }

    private fun initBtClose() {
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        setClickAnim(ivClose)
        // Closing goes through onBackPressed, so it is ignored while a payment is in progress.
        ivClose.setOnClickListener { onBackPressed() }
    }

    private fun initPayWay() {
        if (!isUnion) {
            recyclerViewAdapter.setListener {
                // Tapping a row only changes the selection; payment starts from the pay button.
                mChoosePlatform = it.tag
            }
            recyclerView.adapter = recyclerViewAdapter
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    private fun initContent() {
        if (!isUnion) {
            val textViewName = findViewById<TextView>(R.id.epName)
            val textViewPrice = findViewById<TextView>(R.id.epPrice)
            // Names longer than 9 characters get a smaller font.
            if (productName.length > 9) textViewName.textSize = 16f
            textViewName.text = productName
            // Whole amounts drop the decimals: 500 shows ￥5, 1999 shows ￥19.99.
            if (productPrice % 100 == 0) {
                textViewPrice.text =
                    String.format(Locale.getDefault(), "￥%d", productPrice / 100)
            } else {
                textViewPrice.text =
                    String.format(Locale.getDefault(), "￥%.2f", productPrice / 100f)
            }

        }
    }

    private fun initUnion() {
        if (isUnion) {
            // INVISIBLE hides the dialog but keeps its views. The transparent background leaves
            // only the adapter's own UI visible.
            rlDialogPay.visibility = View.INVISIBLE
            payBegin(mChoosePlatform)
            findViewById<View>(R.id.frameLayout)
                .setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The tip width is read from a dimension resource again, so the resource value for the new
        // configuration is applied.
        initDialogTipWidth()
    }

    /**
     * 横竖屏切换更改Dialog宽度适配
     */
    private fun initDialogTipWidth() {
        // Only applies while the age tip is on screen.
        if (llDialogTip.visibility == View.VISIBLE) {
            val layoutParams = llDialogTip.layoutParams
            layoutParams.width =
                resources.getDimension(R.dimen.ixtafen_pay_dialog_width_tip)
                    .toInt()
            llDialogTip.layoutParams = layoutParams
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the progress bar shows a payment in progress; otherwise it records
        // a cancel (-5).
        if (progressBar.visibility == View.GONE) {
            doneFail(-5)
            // In union mode doneFail has finished the page already.
            if (!isFinishing) super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener and lets each adapter release what it took in onCreate.
        IxtafenPay.setSdkPayListener(null)
        payAdapterList.forEach {
            it.onDestroy(this)
        }
    }

    override fun finish() {
        super.finish()
        // Passes a copy of lastPayResult, so later changes to the field do not reach the receiver.
        callback?.onCallback(PayResult().also {
            it.code = lastPayResult.code
            it.msg = lastPayResult.msg
        })
        callback = null
        //没有支付信息时根据最终结果构造
        val purchaseInfo = mPurchaseInfo
            ?: PurchaseInfo(ProductInfo(productCode, productName, productPrice)).apply {
                state = lastPayResult.code
                error = lastPayResult.msg
            }
        // The user listener always receives a PurchaseInfo, either the adapter's own or one built
        // from lastPayResult.
        IxtafenPay.getUserOnPayListener()?.onPurchases(purchaseInfo)
    }

    /**
     * 显示自定义Toast
     */
    private fun showToast(type: Int, text: String) {
        // Uses IxtafenCore's context, which is why onCreate initialises IxtafenCore first.
        val toast = Toast(IxtafenCore.getContext())
        val imageView = mToastView.findViewById<ImageView>(R.id.ivIcon)
        // Error shows the error icon, text shows no icon, and any other type, e.g. RIGHT, shows
        // the complete icon.
        when (type) {
            TOAST_TYPE_ERROR -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.ixtafen_pay_ic_error_pop)
            }
            TOAST_TYPE_TEXT -> imageView.visibility = View.GONE
            else -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.ixtafen_pay_ic_complete_pop)
            }
        }

        mToastView.findViewById<TextView>(R.id.tvMsg).apply {
            this.text = text
        }
        toast.view = mToastView
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setClickAnim(view: View) {
        // Dims the view while pressed. Returning false leaves the event unconsumed, so the click
        // listener still fires.
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                //按下效果
                v.alpha = 0.7f
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                v.alpha = 0.7f
            } else if (event.action == MotionEvent.ACTION_UP
                || event.action == MotionEvent.ACTION_CANCEL
            ) {
                //松开效果
                v.alpha = 1f
            }
            false
        }
    }

    private fun isUnionPlatform(): Boolean {
        val ownTags = arrayOf("ali", "wechat")
        // True only for exactly one adapter whose tag is not ali or wechat, e.g. [ali] gives
        // false, [x] gives true and [ali, wechat] gives false.
        return payAdapterList.size == 1 && !ownTags.contains(payAdapterList.first().tag)
    }

    /**
     * Receives adapter results through IxtafenPay and moves them onto the UI thread.
     */
    private inner class MyOnPayListener : OnPayListener {

        /**
         * 支付完成监听事件
         */
        override fun onPurchases(purchaseInfo: PurchaseInfo) {
            // Stored before the UI-thread hop so finish reports the adapter's own info. doneFail
            // later replaces it with one built from the failure code.
            mPurchaseInfo = purchaseInfo
            runOnUiThread {
                if (purchaseInfo.state == 1) {
                    doneSuccess()
                    finish()
                } else {
                    payComplete(purchaseInfo)
                }
            }
        }

        override fun onRePurchases(purchaseInfo: PurchaseInfo) {
            // Re-purchase notices are passed to the user listener unchanged, without touching this
            // page's state.
            IxtafenPay.getUserOnPayListener()?.onRePurchases(purchaseInfo)
        }
    }

}
