/*
 * A URLSpan that ignores clicks within 500 ms of the last handled one. It routes each click by
 * whether the wrapped span's URL contains "term": terms if it does, privacy policy if not.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.SystemClock
import android.text.style.URLSpan
import android.view.View

class ThrottledUrlSpan(private val span: URLSpan, url: String) : URLSpan(url) {
    var lastClickTime = 0L
    override fun onClick(widget: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime > 500L) {
            val context = widget.context
            // Only an Activity context opens the SdkX screens; any other context falls back to
            // showDialog, whose Boolean argument is true for the privacy policy.
            if (context is Activity) {
                if (span.url.contains("term")) {
                    SdkX.showTerms(context)
                } else {
                    SdkX.showPrivatePolicy(context)
                }
            } else {
                showDialog(context, !span.url.contains("term"))
            }
            // The time is stamped after handling, so the 500 ms window starts when the handler
            // returns.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
