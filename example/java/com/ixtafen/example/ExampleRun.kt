package com.ixtafen.example

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the example game under Robolectric (the Android host) and plays its user. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun run() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.androidx-startup")
        app.contentResolver.acquireContentProviderClient("com.ixtafen.login.resources.AndroidContextProvider")
        Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val showing = rule.onAllNodesWithText("手机号登录").fetchSemanticsNodes().isNotEmpty()
        println("example: login dialog showing=$showing")
    }
}
