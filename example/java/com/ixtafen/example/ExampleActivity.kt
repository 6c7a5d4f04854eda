/*
 * Runs the SDK inside a game activity and prints every result. onCreate builds the LoginManager
 * from string resources, routes ad events to adListener and starts SdkX.launchFlow. Only a
 * successful flow moves on to the update check and the login dialog, and only a successful login
 * runs the save-and-load coroutine. The ad, payment, billing and download methods are not called
 * from within the activity; ExampleRun calls them once login is done. Activity results go to the
 * LoginManager, and onDestroy releases IxtafenUpdate.
 */
package com.ixtafen.example

import android.app.DownloadManager
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixtafen.ads.SdkX
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.ProductConfig
import com.ixtafen.lib.billing.core.info.ProductInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo as BillingPurchase
import com.ixtafen.lib.billing.core.listener.BillingEasyListener
import com.ixtafen.lib.billing.pay.PayBillingHandler
import com.ixtafen.lib.pay.IxtafenPay
import com.ixtafen.lib.pay.callback.PayCallback
import com.ixtafen.login.LoginManager
import com.ixtafen.login.R
import com.ixtafen.pay.core.info.PayResult
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.service.installer.IxtafenApkInstaller
import com.ixtafen.service.update.IxtafenUpdate
import kotlinx.coroutines.launch

/** The game's activity: it uses the SDK the way a game does and prints what each call returned. */
class ExampleActivity : AppCompatActivity() {
    /**
     * Set at the start of onCreate. ExampleRun reads it to wait for the user token and to check
     * isLogin, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var loginManager: LoginManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginManager = LoginManager(
            this, getString(R.string.ewlogin_appId), getString(R.string.ewlogin_appSecret),
            getString(R.string.ewlogin_yjdlAppId), getString(R.string.ewlogin_wxAppId), getString(R.string.ewlogin_qqAppId)
        )
        println("example: LoginManager created, isLogin=${loginManager.isLogin()}")
        ads.setAdListener(adListener)
        // The callback gets the flow's action and whether it succeeded. On false the game stops
        // here: neither the update check nor the login dialog is shown.
        SdkX.launchFlow(this, null) { action, ok ->
            println("example: launchFlow -> $action $ok")
            if (ok) afterLaunch()
        }
    }

    private fun afterLaunch() {
        // IxtafenUpdate is initialised with the channel before checkAndShow, and it stays alive
        // until onDestroy calls destroy.
        IxtafenUpdate.init(applicationContext, SdkX.getChannel())
        IxtafenUpdate.checkAndShow(this)
        // The callback gets whether the player logged in. saveAndLoad is a suspend function, so it
        // runs in lifecycleScope and is cancelled together with the activity.
        loginManager.showLogin {
            println("example: showLogin callback -> $it")
            if (it) lifecycleScope.launch { saveAndLoad() }
        }
    }

    private suspend fun saveAndLoad() {
        // Saves one file, given as a map from file name to bytes, together with 600 seconds of
        // play time and an extras map; the returned id is only printed.
        val id = loginManager.saveData(mapOf("progress.json" to """{"level":3}""".toByteArray()), playTimeInSeconds = 600, extras = mapOf("level" to 3))
        println("example: saveData -> $id")
        val saves = loginManager.getSavedData()
        println("example: getSavedData -> ${saves.map { it.meta }}")
        // first() throws NoSuchElementException if getSavedData returned an empty list, and
        // getFileContent is asked for the file name that was just saved.
        println("example: getFileContent(progress.json) -> ${String(saves.first().getFileContent("progress.json"))}")
        println("example: showSetting -> ${loginManager.showSetting()}")
    }

    /**
     * Load, failure, click, reward, revenue and request events are ignored; only show and close
     * are printed, each with the ad's type.
     */
    private val adListener = object : AdListener {
        override fun onAdLoaded(ad: Ad) {}
        override fun onAdFailedToLoad(ad: Ad, e: Exception) {}
        override fun onAdFailedToShow(ad: Ad, e: Exception) {}
        override fun onAdShown(ad: Ad) = println("example: ad shown -> ${ad.type}")
        override fun onAdClicked(ad: Ad) {}
        override fun onAdClosed(ad: Ad) = println("example: ad closed -> ${ad.type}")
        override fun onAdRewarded(ad: Ad) {}
        override fun onAdRevenue(ad: Ad) {}
        override fun onAdRequest(ad: Ad) {}
    }

    /**
     * The lambda receives the result of this one show, apart from the events that go to
     * adListener.
     */
    fun watchVideo() = ads.showAd(AdType.VIDEO) { println("example: rewarded video -> $it") }

    fun showInterstitial() = ads.showAd(AdType.INTERSTITIAL) { println("example: interstitial -> $it") }

    fun showBanner() {
        ads.showBanner(Gravity.BOTTOM)
        // The height is read right after showBanner, so the printed value is whatever the SDK
        // reports at that moment.
        println("example: showBanner, height=${ads.getBannerHeight()}")
    }

    fun hideBanner() {
        ads.hideBanner()
        println("example: hideBanner")
    }

    fun buyGems() {
        // The listener is replaced on every call and is set before pay, so purchase updates for
        // this order always have a receiver.
        IxtafenPay.setOnPayListener(object : OnPayListener {
            override fun onPurchases(purchaseInfo: PurchaseInfo) = println("example: OnPayListener.onPurchases -> state=${purchaseInfo.state} order=${purchaseInfo.orderId} error=${purchaseInfo.error}")
            override fun onRePurchases(purchaseInfo: PurchaseInfo) = println("example: OnPayListener.onRePurchases -> ${purchaseInfo.orderId}")
        })
        // Starts a payment for gem_60 with a title and the amount 600. The result code and message
        // come back once through the PayCallback.
        IxtafenPay.pay(this, "gem_60", "60 Gems", 600, object : PayCallback {
            override fun onCallback(result: PayResult) = println("example: pay callback -> code=${result.code} msg=${result.msg}")
        })
    }

    private val billingListener = object : BillingEasyListener {
        override fun onConnection(result: BillingEasyResult) = println("example: billing connection -> ${result.isSuccess}")
        override fun onQueryProduct(result: BillingEasyResult, productInfoList: List<ProductInfo>) = println("example: billing products -> ${result.isSuccess} ${productInfoList.map { "${it.code} ${it.price}" }}")
        override fun onConsume(result: BillingEasyResult, purchaseToken: String) = println("example: billing consume -> ${result.isSuccess}")
        override fun onAcknowledge(result: BillingEasyResult, purchaseToken: String) {}
        override fun onPurchases(result: BillingEasyResult, purchaseInfoList: List<BillingPurchase>) = println("example: billing purchase -> ${result.state} ${result.responseMsg}")
        override fun onDelayedPurchase(purchaseInfo: BillingPurchase) {}
    }

    /**
     * Built on first access: productConfigs is set first, then onInit and connection run, so
     * coins_120 is configured before any query or purchase. ExampleRun reads billing once to
     * trigger this.
     */
    internal val billing by lazy {
        PayBillingHandler(billingListener).apply {
            // ProductConfig's own comment gives the price in fen, so 1250 is 12.50 yuan.
            productConfigs = listOf(ProductConfig("coins_120", "inapp", "120 coins", "120 Coins", 1250))
            onInit(this@ExampleActivity)
            connection(billingListener)
        }
    }

    /**
     * purchase is called straight after queryProduct, without waiting for onQueryProduct to arrive
     * on billingListener.
     */
    fun buyCoins() {
        billing.queryProduct(mutableListOf("coins_120"), "inapp", billingListener)
        billing.purchase(this, "coins_120", "inapp")
    }

    /**
     * Only the status is printed: DownloadManager.STATUS_SUCCESSFUL as "successful", any other
     * status by its number. The progress value is ignored.
     */
    fun downloadUpdate(url: String) = IxtafenApkInstaller.downloadApk(this, url, object : IxtafenApkInstaller.InstallApkCallback {
        override fun onCallback(status: Int, progress: Float) =
            println("example: downloadApk -> ${if (status == DownloadManager.STATUS_SUCCESSFUL) "successful" else "status $status"}")
    })

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of activities started for login go to LoginManager after the default handling.
        loginManager.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // IxtafenUpdate is released before the activity's own teardown in super.onDestroy.
        IxtafenUpdate.destroy()
        super.onDestroy()
    }
}
