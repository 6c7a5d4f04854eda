/*
 * Adapts SdkX's private checkGameTime into an (activity, callback) function value. It looks the
 * method up by name and parameter types on every call and invokes it on the wrapped receiver.
 */
package com.ixtafen.ads

import androidx.appcompat.app.AppCompatActivity

internal class CheckGameTimeRef(private val receiver: SdkX) : Function2<AppCompatActivity, (Boolean) -> Unit, Unit> {
    override fun invoke(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        // checkGameTime is private in SdkX, so it is reached through reflection
        val method = SdkX::class.java.getDeclaredMethod(
            "checkGameTime",
            AppCompatActivity::class.java,
            Function1::class.java
        )
        // Without this, invoke would throw IllegalAccessException, because the method is private.
        method.isAccessible = true
        method.invoke(receiver, activity, callback)
    }
}
