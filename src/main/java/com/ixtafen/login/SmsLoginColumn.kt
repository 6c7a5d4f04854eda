/*
 * Draws the verification-code input with a send-code button overlaid at its right end, reading and
 * writing state objects supplied by the caller. Typing updates verifyCode only while the input
 * stays within MAX_VERIFY_CODE_LEN, and focus changes are mirrored into hasFocusSms. Pressing the
 * button with a phone number of length MAX_PHONE_LEN and an idle countdown sets timeLeft to 60 and
 * then calls onSmsClick; a number of any other length sets a toast message instead. The button's
 * content comes from LoginVerifyCodeButton, built from the same state.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

/**
 * Each state field is a caller-owned object, so writes made here are seen wherever the same
 * objects are read.
 */
internal class SmsLoginColumn(
    private val textFieldMinWidth: Dp,
    private val keyboardController: SoftwareKeyboardController?,
    private val verifyCode: MutableState<String>,
    private val hasFocusSms: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val onSmsClick: (phone: String) -> Unit,
    private val toastMessage: Ref.ObjectRef<String>,
    private val phoneNumber: MutableState<String>,
    private val timeLeft: MutableIntState,
    private val showToast: MutableState<Boolean>,
    private val smsButtonMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Box {
            // Longer input is dropped rather than cut down, so pasting a string longer than the
            // limit leaves the previous code unchanged.
            TextField(value = verifyCode.value, onValueChange = {
                // Accept at most six characters; on iOS a complete code dismisses the keyboard
                if (it.length <= MAX_VERIFY_CODE_LEN) {
                    verifyCode.value = it
                    if (isIOS() && it.length == MAX_VERIFY_CODE_LEN) {
                        keyboardController?.hide()
                        focusManager.clearFocus(true)
                    }
                }
            }, modifier = Modifier.defaultMinSize(minWidth = textFieldMinWidth, minHeight = 48.dp).onFocusChanged {
                // Kept current so LoginVerifyCodeButton, which receives hasFocusSms, can reflect
                // whether this field has focus.
                hasFocusSms.value = it.isFocused
            }, textStyle = MaterialTheme.typography.bodyMedium, placeholder = {
                Text(text = "\u9a8c\u8bc1\u7801")
            }, leadingIcon = {
                Icon(imageVector = Icons.Default.Lock, contentDescription = null)
            }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = {
                keyboardController?.hide()
            }), singleLine = true, colors = TextFieldDefaults.colors(focusedContainerColor = InputBackgroundColor, unfocusedContainerColor = InputBackgroundColor, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent, disabledIndicatorColor = Color.Transparent))
            TextButton(onClick = {
                // A new code is only requested for an 11-digit number once the countdown has finished
                if (phoneNumber.value.length == MAX_PHONE_LEN) {
                    // A nonzero timeLeft means a countdown is still running, so taps during it are
                    // ignored without any toast.
                    if (timeLeft.intValue == 0) {
                        // timeLeft is set before onSmsClick runs, so a second tap already sees a
                        // nonzero value. If countDown is run on this same state, it lowers 60 to 0
                        // over about 60 seconds and then allows a new request.
                        timeLeft.intValue = 60
                        onSmsClick(phoneNumber.value)
                    }
                } else {
                    // The toast text is stored before showToast is raised, so the toast reads the
                    // new text when it appears.
                    toastMessage.element = "\u8bf7\u5148\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7"
                    showToast.value = true
                }
            }, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 8.dp)) {
                with(LoginVerifyCodeButton(verifyCode, timeLeft, smsButtonMessage, hasFocusSms)) { invoke() }
            }
        }
    }
}
