package com.ixtafen.login

import androidx.compose.ui.input.pointer.PointerInputScope

// Empty pointer input block; it handles no gestures
internal suspend fun PointerInputScope.loginOtherPointerInput() {
}
