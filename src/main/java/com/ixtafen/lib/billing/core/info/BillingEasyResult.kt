/*
 * Result of a billing call. A new instance reads as failed with ERROR_OTHER. build sets SUCCESS or
 * ERROR_OTHER from isSuccess alone, so any other state has to be set afterwards, and the int code
 * is kept as its decimal string.
 */
package com.ixtafen.lib.billing.core.info

class BillingEasyResult {
    var isSuccess = false
    var state = State.ERROR_OTHER
    var responseCode: String? = null
    var responseMsg: String? = null
    var baseObj: Any? = null

    enum class State { SUCCESS, ERROR_NOT_FOUND, CANCEL, ERROR_NOT_LOGIN, ERROR_ANTI_ADDICTION_LIMIT, ERROR_OTHER }

    companion object {
        @JvmStatic
        fun build(isSuccess: Boolean, code: Int, msg: String?, baseObj: Any?) = BillingEasyResult().also {
            it.isSuccess = isSuccess
            it.state = if (isSuccess) State.SUCCESS else State.ERROR_OTHER
            it.responseCode = code.toString()
            it.responseMsg = msg
            it.baseObj = baseObj
        }
    }
}
