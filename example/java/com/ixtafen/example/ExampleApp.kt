/*
 * Starts SdkX from Application.onCreate, before any activity can run launchFlow.
 */
package com.ixtafen.example

import android.app.Application
import com.ixtafen.ads.SdkX

/** The game's Application: starts the SDK. */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SdkX.init(this)
    }
}
