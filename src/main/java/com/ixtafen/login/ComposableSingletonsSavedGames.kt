/*
 * Holds composables reused on the saved-games screen, each stored once in a property with a
 * private setter. The spinner needs a ColumnScope receiver and takes the secondary and
 * surfaceVariant colours from the enclosing MaterialTheme.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Two shared, capture-free composables: a close icon and a loading spinner.
 */
object ComposableSingletonsSavedGames {
      /**
       * Takes no receiver, so it fits any plain slot, such as IconButton content.
       */
      internal var closeIcon : (@Composable () -> Unit) = { IconClose() }
    private set

      /**
       * The indicator area is 68dp minus 8dp on each side, which is 52dp.
       */
      internal var loadingIndicator : (@Composable ColumnScope.() -> Unit) = {
          val modifier : Modifier = Modifier.width(width=68.dp)
                  .height(height=68.dp)
                  .padding(all=8.dp)
          CircularProgressIndicator(modifier=modifier, color= MaterialTheme.colorScheme.secondary,
                  strokeWidth=6.dp, trackColor= MaterialTheme.colorScheme.surfaceVariant)
      }
    private set

}
