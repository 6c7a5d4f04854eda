// Stand-in for the carrier one-key login SDK's com.shlogin.sdk.OneKeyLoginManager (not served by any registry).
// One-key login is unavailable unless a run sets `available` before init; then init and the phone pre-fetch
// answer 1022 and the auth page answers 1000 with {"token": token}. Unavailable: 1023 and 1001.
package com.shlogin.sdk

import android.content.Context
import com.shlogin.sdk.tool.LoginUIConfig
import java.util.UUID

fun interface InitListener { fun getInitStatus(code: Int, result: String) }
fun interface GetPhoneInfoListener { fun getPhoneInfoStatus(code: Int, result: String) }
fun interface OpenLoginAuthListener { fun getOpenLoginAuthStatus(code: Int, result: String) }
fun interface OneKeyLoginListener { fun getOneKeyLoginStatus(code: Int, result: String?) }

class OneKeyLoginManager private constructor() {
    var available = false
    var token = "onekey-" + UUID.randomUUID()
    private var initialized = false

    fun init(context: Context, appId: String, listener: InitListener) {
        initialized = available
        listener.getInitStatus(if (initialized) 1022 else 1023, if (initialized) "init ok" else "unavailable")
    }

    fun getPhoneInfo(listener: GetPhoneInfoListener) =
        listener.getPhoneInfoStatus(if (initialized && available) 1022 else 1023, if (available) "prefetch ok" else "unavailable")

    fun openLoginAuth(isFinish: Boolean, openListener: OpenLoginAuthListener, oneKeyListener: OneKeyLoginListener) {
        if (!initialized || !available) return openListener.getOpenLoginAuthStatus(1001, "unavailable")
        openListener.getOpenLoginAuthStatus(1000, "opened")
        oneKeyListener.getOneKeyLoginStatus(1000, "{\"token\":\"$token\"}")
    }

    /**
     * Closes nothing, as no auth page opens here.
     */
    fun finishAuthActivity() {}

    /**
     * Both configs are dropped; the SDK styles its auth page with them.
     */
    fun setAuthThemeConfig(portrait: LoginUIConfig?, landscape: LoginUIConfig?) {}

    /**
     * Ignored; the SDK presets the privacy checkbox with it.
     */
    fun setCheckBoxValue(checked: Boolean) {}

    companion object {
        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance(): OneKeyLoginManager = instance
    }
}
