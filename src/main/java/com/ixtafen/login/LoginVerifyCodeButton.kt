/*
 * Draws the trailing part of the verification-code row: a delete control that empties the entered
 * code, then a label that shows either a countdown or a message. All values come from caller-owned
 * state holders, so reading them here makes the row recompose whenever the code, timer, message or
 * focus changes.
 */
package com.ixtafen.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LoginVerifyCodeButton(private val verifyCode: MutableState<String>,
                                    private val timeLeft: MutableIntState,
                                    private val smsButtonMessage: MutableState<String>,
                                    private val hasFocusSms: MutableState<Boolean>) {

    @Composable
    operator fun RowScope.invoke() {
        // The clear control exists only while a code is entered, so an empty field shows just the
        // label.
        if (verifyCode.value.isNotEmpty()) {
            Box(Modifier
                .clickable { verifyCode.value = "" }
                .padding(end = 4.dp)) {
                IconDelete()
            }
        }
        // For example, a timeLeft of 42 shows "42s", while 0 or less shows smsButtonMessage; the
        // text takes the secondary colour while the SMS field has focus.
        Text(if (timeLeft.intValue > 0) "${timeLeft.intValue}s" else smsButtonMessage.value,
            color = if (hasFocusSms.value) MaterialTheme.colorScheme.secondary else textButtonColor
        )
    }
}
