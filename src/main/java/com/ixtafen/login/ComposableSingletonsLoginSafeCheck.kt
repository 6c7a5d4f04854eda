/*
 * Supplies the fixed composables of the safety-check screens: a back icon, field prompts, step
 * button labels and a loading spinner. Each is held as one lambda in a property with a private
 * setter.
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
 * newPhonePlaceholder and oldPhonePlaceholder render the same phone-number prompt as separate
 * instances, so changing one does not change the other.
 */
object ComposableSingletonsLoginSafeCheck {
      /**
       * Takes no receiver, so it can fill an IconButton's content slot.
       */
      internal var backIcon : (@Composable () -> Unit) = { IconBack() }
    private set

      /**
       * Reads MaterialTheme.typography at composition, so the prompt follows the enclosing theme's
       * bodyMedium.
       */
      internal var newPhonePlaceholder : (@Composable () -> Unit) = {
          Text(text ="请输入手机号", style = MaterialTheme.typography.bodyMedium)
      }
    private set

      /**
       * Shows the same text and style as verifyCodePlaceholder in ComposableSingletonsLoginOther,
       * but as a separate instance.
       */
      internal var verifyCodePlaceholder : (@Composable () -> Unit) = {
          Text(text ="请输入验证码", style = MaterialTheme.typography.bodyMedium)
      }
    private set

      /**
       * Both button labels need a RowScope receiver, so they fit Row-style content slots only.
       */
      internal var doneLabel : (@Composable RowScope.() -> Unit) = {
          Text(text ="完成")
      }
    private set

      internal var oldPhonePlaceholder : (@Composable () -> Unit) = {
          Text(text ="请输入手机号", style = MaterialTheme.typography.bodyMedium)
      }
    private set

      /**
       * Like doneLabel, it sets no style or colour, so the text takes what its RowScope slot, such
       * as a Button, provides.
       */
      internal var nextLabel : (@Composable RowScope.() -> Unit) = {
          Text(text ="下一步")
      }
    private set

      /**
       * Spinner: 68dp minus 2 × 8dp padding gives a 52dp indicator with a 6dp stroke.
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
