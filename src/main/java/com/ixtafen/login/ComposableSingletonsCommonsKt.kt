package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object ComposableSingletonsCommons {
      /**
       * Captures nothing, so one shared instance serves every caller.
       */
      internal var lambda1 : (@Composable AnimatedVisibilityScope.() -> Unit) = { IconCheck() }
    get() = field
    private set

}
