/*
 * Coroutine exception handler that, in any coroutine context it is added to, clears the manager's
 * token-fetching flag and logs the failure's message.
 */
package com.ixtafen.login

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

private class FetchApiTokenExceptionHandler(
    private val manager: BaseLoginManager
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cleared first so the flag does not stay set after a failed fetch.
        manager.isFetchingApiToken = false
        log("fetchApiToken error:${exception.message}")
    }
}
