package com.ixtafen.login

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

// Decrements the remaining seconds once per second until it reaches zero
private suspend fun countDownTimeLeft(timeLeft: MutableIntState) {
    // Starting at 60 gives sixty one-second steps; at zero it returns immediately.
    while (timeLeft.intValue > 0) {
        delay(1000)
        timeLeft.intValue = timeLeft.intValue - 1
    }
}
