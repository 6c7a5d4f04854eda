/*
 * Defines the login UI's palette as ARGB hex Compose colors; all are opaque except the toast
 * background, and LinkColor reuses Blue500.
 */
package com.ixtafen.login

import androidx.compose.ui.graphics.Color

val BlueA700 = Color(0xFF4B43FE)
val Blue500 = Color(0xFF4975ED)
val BlueLight = Color(0xFF04B5FE)
val LinkColor = Blue500
val GrayED = Color(0xFFEDEDED)
val TextButtonColor = Color(0xFF8585A1)
/**
 * The 0xBB alpha keeps the toast background partly see-through.
 */
val ToastBackgroundColor = Color(0xBB000000)
val InputBackgroundColor = Color(0xFFEEEDFC)
val WindowBackgroundColor = Color(0xFFF7F7F7)
