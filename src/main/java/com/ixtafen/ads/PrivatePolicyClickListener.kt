/*
 * Turns the policy dialog's accept and exit clicks into a single Boolean callback. Accepting also
 * stores isAcceptPolicy in the activity's preferences, and exiting reports a refused grant to
 * UMConfigure.
 */
package com.ixtafen.ads

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.umeng.commonsdk.UMConfigure

class PrivatePolicyClickListener(private val callback: (Boolean) -> Unit, private val activity: AppCompatActivity) : OnPrivatePolicyClickListener {
    override fun onAccept() {
        // The callback runs before the flag is saved, so code inside it cannot yet read
        // isAcceptPolicy as true.
        callback(true)
        activity.prefs().edit {
            putBoolean("isAcceptPolicy", true)
        }
    }

    override fun onExit() {
        UMConfigure.submitPolicyGrantResult(activity, false)
        callback(false)
    }
}
