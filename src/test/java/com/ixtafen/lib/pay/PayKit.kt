/*
 * Helpers that drive the game-facing pay flow in Robolectric tests. PayRecorder collects the
 * result codes and purchases that IxtafenPay reports, and UnionAdapter is a pay way that reports a
 * purchase as soon as pay is called. PayKit sets up the player's login and real-name state in
 * local storage, gets a user token over HTTP, and swaps IxtafenPay's pay ways through reflection.
 * It then opens the pay page from a host activity and pumps the main looper until a condition
 * holds. A test calls login and useAdapters before pay, and then await.
 */
package com.ixtafen.lib.pay

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ixtafen.lib.pay.callback.PayCallback
import com.ixtafen.pay.core.api.HttpClient
import com.ixtafen.pay.core.adapter.BasePayAdapter
import com.ixtafen.pay.core.info.PayResult
import com.ixtafen.pay.core.info.ProductInfo
import com.ixtafen.pay.core.info.PurchaseInfo
import com.ixtafen.pay.core.listener.OnPayListener
import com.russhwolf.settings.Settings
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Records what a game's PayCallback and OnPayListener receive. */
class PayRecorder : PayCallback, OnPayListener {
    /**
     * Codes are kept in the order onCallback receives them, so a test can check the whole sequence
     * and not only the last result.
     */
    val codes = mutableListOf<Int>()
    val purchases = mutableListOf<PurchaseInfo>()
    override fun onCallback(result: PayResult) { codes += result.code }
    override fun onPurchases(purchaseInfo: PurchaseInfo) { purchases += purchaseInfo }
    /**
     * Re-purchases are dropped on purpose, so purchases holds only first-time purchases.
     */
    override fun onRePurchases(purchaseInfo: PurchaseInfo) {}
}

/** A pay way that is neither Alipay nor WeChat (union mode); it reports [state] at once. */
class UnionAdapter(listener: OnPayListener, private val state: Int) : BasePayAdapter(listener) {
    override fun onCreate(activity: Activity) {}
    override fun onDestroy(activity: Activity) {}
    override fun getTag() = "union"
    override fun getIcon() = 0
    override fun getName() = "union"
    /**
     * The purchase is reported on the caller's thread before pay returns, always with order id
     * "order-1" and the state given to the constructor.
     */
    override fun pay(activity: Activity, productInfo: ProductInfo) =
        onPayListener.onPurchases(PurchaseInfo(productInfo, "order-1").also { it.state = state })
}

object PayKit {
    /**
     * Read once, when PayKit is first used, so it holds the pay ways IxtafenPay built itself;
     * useAdapters(null) puts this list back.
     */
    private val original = IxtafenPay.getPayAdapterList()

    /** Logs the player in (a saved user token) and records the real-name result the policy SDK keeps. */
    fun login(token: String?, verifiedId: String?) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Acquiring a client for this authority makes the provider behind it be created, with its
        // start-up work, before Settings is touched; the client is closed at once because only
        // that side effect is needed.
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")?.close()
        // A null token removes the saved user, so the player counts as logged out.
        if (token == null) Settings().remove("ixtafen_user")
        else Settings().putString("ixtafen_user", """{"access_token":"$token","expires_in":0,"expired_at":0,"user":{"uid":"u1"}}""")
        // authed is true only when verifiedId is non-null; commit writes synchronously, so the
        // value is stored before the next call reads it.
        app.getSharedPreferences("ew_policy", 0).edit().putBoolean("authed", verifiedId != null).putString("id", verifiedId).commit()
    }

    /** A player signed in at the login stand-in (carrier one-key login): the user token. */
    fun standInToken(): String {
        val json = mapOf("Content-Type" to "application/json")
        // Each call reads data.access_token from the response body; a null body fails on !!, and a
        // missing key throws JSONException.
        fun post(path: String, body: String, headers: Map<String, String>) = JSONObject(
            HttpClient().post("https://api.login-service.example/v2/$path", body, headers).body!!).getJSONObject("data").getString("access_token")
        // The app token from the first call is the Bearer credential for the second, so the two
        // calls must run in this order.
        val app = post("auth", """{"app_id":"a","app_secret":"s"}""", json)
        return post("user/auth", """{"grant_type":"phone","token":"t"}""", json + ("Authorization" to "Bearer $app"))
    }

    /** Replaces the pay ways IxtafenPay created (null restores them) and clears a left-over payment. */
    fun useAdapters(make: ((OnPayListener) -> List<BasePayAdapter>)?) {
        // A private static field, read with get(null): it is the listener IxtafenPay hands its
        // adapters, so replacement adapters report through the same path as real ones.
        val listener = IxtafenPay::class.java.getDeclaredField("mOnPayListener").apply { isAccessible = true }.get(null) as OnPayListener
        // A Kotlin `by lazy` property keeps its Lazy object in a field named after the property
        // with a $delegate suffix.
        val lazy = IxtafenPay::class.java.getDeclaredField("payAdapterList\$delegate").apply { isAccessible = true }.get(null)
        // Writing the Lazy's _value means later reads of payAdapterList return this list and the
        // initializer never runs again.
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, make?.invoke(listener) ?: original)
        // Clears the static callback so the pay page of a new test does not hand its result to one
        // left over from an earlier test.
        IIxtafenPayActivity.callback = null
    }

    /** IxtafenPay.pay from a game activity, then Android starting the pay page it asked for. */
    internal fun pay(name: String, price: Int, recorder: PayRecorder): ActivityController<IIxtafenPayActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        IxtafenPay.setOnPayListener(recorder)
        IxtafenPay.pay(host, "p1", name, price, recorder)
        // Robolectric records started activities but does not run them; this takes the intent that
        // pay started and takes the pay page through create, start and resume with it.
        return Robolectric.buildActivity(IIxtafenPayActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /** Runs the main looper (and its clock) until [done], while the pay threads talk to the stand-in. */
    fun await(done: () -> Boolean) {
        // At most 300 rounds: 30 s of looper time, plus 20 ms of real sleep per round.
        repeat(300) {
            // Advances the paused main looper's clock by 100 ms and runs every task that falls
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // A real sleep, so that background pay threads get time to make progress between
            // rounds.
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
