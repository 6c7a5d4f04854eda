/*
 * Ends the app on exit by killing the current process and then calling System.exit(0).
 */
package com.ixtafen.ads

import android.os.Process
import com.ixtafen.policy.interf.OnExitListener

class ProcessKillOnExit : OnExitListener {
    override fun onExit() {
        Process.killProcess(Process.myPid())
        System.exit(0)
    }
}
