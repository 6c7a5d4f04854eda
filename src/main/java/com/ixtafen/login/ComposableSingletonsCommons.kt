/*
 * Holds a shared check-icon composable whose AnimatedVisibilityScope receiver limits it to
 * AnimatedVisibility content.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object ComposableSingletonsCommons {
      /**
       * Captures nothing, so one shared instance serves every caller.
       */
      internal var checkIcon : (@Composable AnimatedVisibilityScope.() -> Unit) = { IconCheck() }
    private set

}
