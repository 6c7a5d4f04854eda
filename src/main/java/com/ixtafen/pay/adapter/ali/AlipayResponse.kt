/*
 * Adds the order string for the Alipay SDK to the shared payment-response fields.
 */
package com.ixtafen.pay.adapter.ali

import com.ixtafen.pay.core.info.BasePayResponse

class AlipayResponse : BasePayResponse() {

    var orderStr = ""

}
