package com.ixtafen.sdkx_unity

import androidx.appcompat.app.AppCompatActivity

/** The SDK's base activity for a Unity game's main activity. */
open class UnityMainActivity : AppCompatActivity()
