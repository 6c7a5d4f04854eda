/*
 * Runs a login through loginProvider on an IO coroutine and passes the LoginResult to a callback
 * that fires only once. Subclasses assign callback and loginProvider before calling auth.
 */
package com.ixtafen.login

import com.ixtafen.login.api.AuthPlatform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseAuth {

    protected var callback: ((LoginResult) -> Unit)? = null
    /**
     * If this is still unassigned, the exception thrown inside auth is caught and reported as a
     * failure.
     */
    protected lateinit var loginProvider: LoginProvider

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * For PHONE, login is called with the token and true; other platforms pass the platform with
     * the token. The callback runs on the IO thread.
     */
    protected fun auth(platform: AuthPlatform, token: String) {
        scope.launch(Dispatchers.IO) {
            try {
                val result = if (platform == AuthPlatform.PHONE) {
                    loginProvider.login(token, true)
                } else {
                    loginProvider.login(platform, token)
                }
                fireEvent(result)
                // Returning here skips the failure event after a success, so only an exception
                // reaches fireEventFailed.
                return@launch
            } catch (e: Exception) {
                if (!isIOS()) {
                    e.printStackTrace()
                }
            }
            fireEventFailed()
        }
    }

    // The callback fires at most once.
    protected fun fireEvent(result: LoginResult) {
        callback?.invoke(result)
        callback = null
    }

    protected fun fireEventFailed() {
        fireEvent(LoginResult.FAILED)
    }
}
