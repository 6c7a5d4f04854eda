/*
 * Declares a suspending pointer-input extension for the login settings screen; it reads no pointer
 * events.
 */
package com.ixtafen.login

import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.loginSettingPointerInput() {
}
