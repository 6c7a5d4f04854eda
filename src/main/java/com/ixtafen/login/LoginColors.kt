/*
 * Re-exports the palette under the lowercase names the screens read; mainColor is another alias of
 * BlueA700, and backgroundColor is plain white, not windowBackgroundColor.
 */
package com.ixtafen.login

import androidx.compose.ui.graphics.Color

// The lowercase names the screens use. They live apart from Colors.kt because blueA700 and
// BlueA700 in one file would both compile to getBlueA700().
val blueA700 = BlueA700
val blue500 = Blue500
val blueLight = BlueLight
val linkColor = LinkColor
val grayED = GrayED
val textButtonColor = TextButtonColor
val toastBackgroundColor = ToastBackgroundColor
val inputBackgroundColor = InputBackgroundColor
val windowBackgroundColor = WindowBackgroundColor
val mainColor = BlueA700
val backgroundColor = Color.White
