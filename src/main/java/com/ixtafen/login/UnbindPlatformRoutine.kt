/*
 * Runs one unbind request for a platform, clears the matching bound flag when the request returns
 * true, and then releases blockTouch.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableState

internal class UnbindPlatformRoutine(
    private val unbind: suspend (LoginPlatform) -> Boolean,
    private val platform: LoginPlatform,
    private val isWechatBound: MutableState<Boolean>,
    private val isQQBound: MutableState<Boolean>,
    private val isAppleBound: MutableState<Boolean>,
    private val blockTouch: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            // A false result, or the PHONE platform, leaves every flag unchanged.
            if (unbind(platform)) {
                when (platform) {
                    LoginPlatform.WECHAT -> isWechatBound.value = false
                    LoginPlatform.QQ -> isQQBound.value = false
                    LoginPlatform.APPLE -> isAppleBound.value = false
                    else -> {}
                }
            }
        } catch (e: Exception) {
            // The exception is logged and swallowed so execution still reaches the touch release,
            // and the stack trace is printed only when isIOS() is false.
            log("unbind failed ${e.message}")
            if (!isIOS()) {
                e.printStackTrace()
            }
        }
        // Sits outside the try, so it runs after success, a false result or a caught Exception.
        blockTouch.value = false
    }
}
