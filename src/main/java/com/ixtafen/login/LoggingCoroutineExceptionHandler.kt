/*
 * A coroutine context element that logs exceptions escaping coroutines. It is stored under
 * CoroutineExceptionHandler.Key, where root launch coroutines look up their handler.
 */
package com.ixtafen.login

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoggingCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Every uncaught exception's message is logged; the stack trace is printed only off iOS.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        log("exception occur ${exception.message}")
        if (!isIOS()) {
            exception.printStackTrace()
        }
    }
}
