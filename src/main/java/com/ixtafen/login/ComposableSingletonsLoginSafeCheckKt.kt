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
 * Entries 2 and 5 render the same phone-number prompt as separate instances, so changing one does
 * not change the other.
 */
object ComposableSingletonsLoginSafeCheck {
      internal var lambda1 : (@Composable () -> Unit) = { IconBack() }
    get() = field
    private set

      internal var lambda2 : (@Composable () -> Unit) = {
          Text(text ="请输入手机号", style = MaterialTheme.typography.bodyMedium)
      }
    get() = field
    private set

      internal var lambda3 : (@Composable () -> Unit) = {
          Text(text ="请输入验证码", style = MaterialTheme.typography.bodyMedium)
      }
    get() = field
    private set

      /**
       * Both button labels need a RowScope receiver, so they fit Row-style content slots only.
       */
      internal var lambda4 : (@Composable RowScope.() -> Unit) = {
          Text(text ="完成")
      }
    get() = field
    private set

      internal var lambda5 : (@Composable () -> Unit) = {
          Text(text ="请输入手机号", style = MaterialTheme.typography.bodyMedium)
      }
    get() = field
    private set

      internal var lambda6 : (@Composable RowScope.() -> Unit) = {
          Text(text ="下一步")
      }
    get() = field
    private set

      /**
       * Spinner: 68dp minus 2 × 8dp padding gives a 52dp indicator with a 6dp stroke.
       */
      internal var lambda7 : (@Composable ColumnScope.() -> Unit) = {
          val modifier : Modifier = Modifier.width(width=68.dp)
                  .height(height=68.dp)
                  .padding(all=8.dp)
          CircularProgressIndicator(modifier=modifier, color= MaterialTheme.colorScheme.secondary,
                  strokeWidth=6.dp, trackColor= MaterialTheme.colorScheme.surfaceVariant)
      }
    get() = field
    private set

}
