/*
 * Receives the PayResult of a payment through one callback method.
 */
package com.ixtafen.lib.pay.callback

import com.ixtafen.pay.core.info.PayResult

interface PayCallback {
    fun onCallback(result: PayResult)
}
