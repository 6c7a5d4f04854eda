/*
 * Supplies the fixed composables of the one-key phone login screen: a close icon, two button
 * labels and the shared loading spinner. Each is one lambda instance in a property with a private
 * setter, so callers always invoke the same object.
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
 * Same spinner sizing as the other login screens: a 68dp box, 8dp padding and a 52dp indicator.
 */
object ComposableSingletonsLoginPhone {
      /**
       * Takes no receiver, so it can fill any plain composable slot, such as IconButton content.
       */
      internal var closeIcon : (@Composable () -> Unit) = { IconClose() }
    private set

      /**
       * With a RowScope receiver, this can only be invoked inside a Row-style content slot, such
       * as button content.
       */
      internal var oneKeyLoginLabel : (@Composable RowScope.() -> Unit) = { Text(text ="本机号码一键登录") }
    private set

      /**
       * textButtonColor is read each time this runs, so the label takes whatever value it holds
       * then.
       */
      internal var otherLoginLabel : (@Composable RowScope.() -> Unit) = { Text(text ="其他账号登录", color=textButtonColor) }
    private set

      /**
       * The spinner reads the secondary and surfaceVariant colours of the enclosing MaterialTheme
       * when composed, so it follows that theme.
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
