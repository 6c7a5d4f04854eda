/*
 * Passes the intent it was started with to WXAuth and finishes at once, so the activity never
 * stays on screen.
 */
package com.ixtafen.example.wxapi

import android.app.Activity
import android.os.Bundle
import com.ixtafen.login.WXAuth

/** The activity WeChat answers to (the game declares it as <package>.wxapi.WXEntryActivity): hands the answer to the SDK. */
class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAuth.handleIntent(intent)
        finish()
    }
}
