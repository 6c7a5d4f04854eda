package com.ixtafen.sdkx_unity

import androidx.appcompat.app.AppCompatActivity

/** The SDK's base activity for a Unity game's main game activity. */
open class UnityMainGameActivity : AppCompatActivity()
