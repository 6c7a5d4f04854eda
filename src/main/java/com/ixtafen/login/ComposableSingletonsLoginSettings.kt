/*
 * Supplies the fixed composables of the account settings screen: a back icon, cancel and confirm
 * labels and a loading spinner, each one lambda held in a property.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every property has a private setter, so only this object can swap an entry, and callers read and
 * invoke the same instance each time.
 */
object ComposableSingletonsLoginSettings {
      /**
       * Takes no receiver, so it can fill an IconButton's content slot.
       */
      internal var backIcon : (@Composable () -> Unit) = { IconBack() }
    private set

      /**
       * The cancel and confirm labels take the secondary color from the enclosing MaterialTheme,
       * resolved when composed.
       */
      internal var cancelLabel : (@Composable RowScope.() -> Unit) = {
          Text(text ="取消", color= MaterialTheme.colorScheme.secondary)
      }
    private set

      internal var confirmLabel : (@Composable RowScope.() -> Unit) = {
          Text(text ="确定", color= MaterialTheme.colorScheme.secondary)
      }
    private set

      /**
       * The ColumnScope receiver limits this spinner to Column-style slots; the sizing gives a
       * 52dp indicator inside a 68dp box.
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
