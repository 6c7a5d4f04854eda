/*
 * Clears the toast flag after a one-second delay, hiding the toast.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun loginOtherHideToast(showToast: MutableState<Boolean>) {
    delay(1000)
    showToast.value = false
}
