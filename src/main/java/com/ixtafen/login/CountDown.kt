/*
 * Decrements a shared Compose counter once per second until it reaches zero, suspending meanwhile.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

internal suspend fun countDown(timeLeft: MutableIntState) {
    while (timeLeft.intValue > 0) {
        delay(1000L)
        timeLeft.intValue = timeLeft.intValue - 1
    }
}
