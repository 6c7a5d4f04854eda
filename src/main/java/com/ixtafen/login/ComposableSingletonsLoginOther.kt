/*
 * Supplies the fixed icons, prompts, button labels and spinner drawn by the phone login card. Each
 * is one lambda kept in a property, so every use passes the same instance. Entries that take a
 * RowScope or ColumnScope receiver can only fill matching content slots.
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
 * No entry captures local state, so each instance is reused on every call instead of allocating a
 * new lambda per composition.
 */
object ComposableSingletonsLoginOther {
      /**
       * LoginCard draws this inside its back IconButton, which is only shown when the card is
       * closeable.
       */
      internal var backIcon : (@Composable () -> Unit) = { IconBack() }
    private set

      /**
       * Typography and colors are read from MaterialTheme when composed, so they follow the theme
       * that encloses the caller.
       */
      internal var phonePlaceholder : (@Composable () -> Unit) = { Text(text ="请输入手机号", style = MaterialTheme.typography.bodyMedium) }
    private set

      internal var phoneIcon : (@Composable () -> Unit) = { IconAccount() }
    private set

      /**
       * Uses the same bodyMedium style as phonePlaceholder, so both field prompts render at one
       * size.
       */
      internal var verifyCodePlaceholder : (@Composable () -> Unit) = { Text(text ="请输入验证码", style = MaterialTheme.typography.bodyMedium) }
    private set

      internal var verifyCodeIcon : (@Composable () -> Unit) = { IconVerifyCode() }
    private set

      /**
       * LoginCard passes this as its login Button content, and Button supplies the RowScope
       * receiver.
       */
      internal var loginLabel : (@Composable RowScope.() -> Unit) = { Text(text ="登录", style = MaterialTheme.typography.bodyMedium) }
    private set

      /**
       * Same content as loginLabel, but a separate instance; editing one leaves the other unchanged.
       */
      internal var loginLabelCopy : (@Composable RowScope.() -> Unit) = { Text(text ="登录", style = MaterialTheme.typography.bodyMedium) }
    private set

      /**
       * LoginCard draws the wechat, qq and apple icons inside its platform IconButtons, and adds
       * the apple button only on iOS.
       */
      internal var wechatIcon : (@Composable () -> Unit) = { IconWechat() }
    private set

      internal var qqIcon : (@Composable () -> Unit) = { IconQQ() }
    private set

      internal var appleIcon : (@Composable () -> Unit) = { IconApple() }
    private set

      /**
       * The 68dp box minus 8dp padding per side leaves 52dp for the indicator, drawn with a 6dp
       * stroke.
       */
      internal var loadingIndicator : (@Composable ColumnScope.() -> Unit) = {
          val modifier : Modifier = Modifier.width(width=68.dp)
                  .height(height=68.dp)
                  .padding(all=8.dp)
          CircularProgressIndicator(modifier=modifier, color= MaterialTheme.colorScheme.secondary,
                  strokeWidth=6.dp, trackColor= MaterialTheme.colorScheme.surfaceVariant)
      }
    /**
     * The private setter means only this object can replace an entry; callers can only read it.
     */
    private set

}
