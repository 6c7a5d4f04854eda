/*
 * Clears a toast's visibility flag after a one-second suspending wait.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun hideToastAfterDelay(showToast: MutableState<Boolean>) {
    // If the coroutine is cancelled during this wait, the flag below is never cleared.
    delay(1000)
    showToast.value = false
}
