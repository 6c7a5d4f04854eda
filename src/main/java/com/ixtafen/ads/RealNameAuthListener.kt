/*
 * Maps the three outcomes of the real-name dialog to a callback of (isSuccess, isAdult).
 * Successful and skipped checks also record an age group through YFDataAgent.trackUserSet.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.fineboost.sdk.dataacqu.YFDataAgent

class RealNameAuthListener(private val callback: (isSuccess: Boolean, isAdult: Boolean) -> Unit, private val activity: Activity) : OnPolicySupervisionDialogClickListener {
    override fun onExit() {
        // Exit reports failure and not adult, and nothing is tracked.
        callback(false, false)
    }

    override fun onAuthSucceed(authMode: EwPolicySDK.AuthMode) {
        // Adult means not school age according to EwPolicySDK, and this same value is both tracked
        // and passed to the callback.
        val isAdult = !EwPolicySDK.isSchoolAge(activity)
        YFDataAgent.trackUserSet(
            mapOf(
                "age" to if (isAdult) "majority"
                else "underage"
            )
        )
        callback(true, isAdult)
    }

    override fun onSkippedAuth() {
        YFDataAgent.trackUserSet(mapOf("age" to "skip"))
        // A skipped check counts as unsuccessful but adult, so callers receive (false, true).
        callback(false, true)
    }
}
