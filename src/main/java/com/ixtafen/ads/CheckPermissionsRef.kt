/*
 * Wraps SdkX.checkPermissions as a Function2, so it can be passed wherever an (activity, callback)
 * function is expected.
 */
package com.ixtafen.ads

import androidx.appcompat.app.AppCompatActivity

internal class CheckPermissionsRef(private val receiver: SdkX) : Function2<AppCompatActivity, (Boolean) -> Unit, Unit> {
    override fun invoke(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        receiver.checkPermissions(activity, callback)
    }
}
