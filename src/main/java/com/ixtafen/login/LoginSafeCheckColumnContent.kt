/*
 * Renders a verification-code text field with an overlaid button that requests an SMS code for a
 * new phone number. CodeInputField builds a LoginSafeCheckColumnContent from caller-owned state
 * holders and invokes it at once, so every value it reads or writes belongs to the caller. Typing
 * updates verifyCode, focus changes update hasFocusSms, and the button reads newPhoneNumber and
 * timeLeft. On bad input it writes toastMessage before setting showToast, so the text is ready
 * when the flag flips.
 */
package com.ixtafen.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

/**
 * Holds only references to the caller's state and callbacks, so building a fresh instance on each
 * composition loses nothing.
 */
private class LoginSafeCheckColumnContent(
    private val verifyCode: MutableState<String>,
    private val hasFocusSms: MutableState<Boolean>,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val oldPhoneNumber: String,
    private val toastMessage: Ref.ObjectRef<String>,
    private val onSmsClick: (String) -> Unit,
    private val newPhoneNumber: MutableState<String>,
    private val showToast: MutableState<Boolean>,
    private val timeLeft: MutableIntState
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Box {
            TextField(
                value = verifyCode.value,
                onValueChange = {
                    // The verification code has at most 6 digits
                    if (it.length <= MAX_VERIFY_CODE_LEN) {
                        // Input longer than the limit is dropped whole rather than cut down: a
                        // paste that exceeds it leaves the previous code unchanged.
                        verifyCode.value = it
                        // On iOS, dismiss the keyboard once the full code is entered
                        if (isIOS() && it.length == MAX_VERIFY_CODE_LEN) {
                            keyboardController?.hide()
                            // Clearing focus also fires onFocusChanged below, which sets
                            // hasFocusSms back to false and restores the button's unfocused
                            // colour.
                            focusManager.clearFocus(true)
                        }
                    }
                },
                modifier = Modifier
                    .defaultMinSize(minHeight = 48.dp)
                    .fillMaxWidth()
                    .onFocusChanged {
                        // This flag chooses the colour of the button text further down.
                        hasFocusSms.value = it.isFocused
                    },
                textStyle = MaterialTheme.typography.bodyMedium,
                placeholder = { Text(text = "验证码") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = grayED,
                    unfocusedContainerColor = grayED,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                )
            )
            // Aligned to CenterEnd inside the shared Box, so the button sits over the trailing
            // edge of the text field.
            TextButton(
                onClick = {
                    if (newPhoneNumber.value.length == MAX_PHONE_LEN) {
                        // The length check runs first, then the same-number check, then the
                        // countdown check. While timeLeft is above zero, a click with a valid new
                        // number does nothing and shows no toast.
                        if (oldPhoneNumber == newPhoneNumber.value) {
                            toastMessage.element = "换绑号码与原号码一致，请重新尝试"
                            showToast.value = true
                        } else if (timeLeft.intValue == 0) {
                            // Start the 60 second resend countdown and request the SMS code
                            timeLeft.intValue = 60
                            // timeLeft is set before the callback runs, so a second click during
                            // the request already sees a nonzero value and is ignored.
                            onSmsClick(newPhoneNumber.value)
                        }
                    } else {
                        toastMessage.element = "请先输入正确的手机号"
                        showToast.value = true
                    }
                },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 8.dp)
            ) {
                // The clear icon appears only while a code is present. Tapping it empties
                // verifyCode, which hides the icon again.
                if (verifyCode.value.isNotEmpty()) {
                    Box(Modifier
                        .clickable {
                            verifyCode.value = ""
                        }
                        .padding(end = 4.dp)) {
                        IconDelete()
                    }
                }
                // With 42 the label reads "42s". With 0 it shows the fetch label, and that is the
                // only state in which the click can request a code.
                val time = timeLeft.intValue
                Text(
                    text = if (time > 0) {
                        "${time}s"
                    } else {
                        "获取"
                    },
                    color = if (hasFocusSms.value) {
                        MaterialTheme.colorScheme.secondary
                    } else {
                        textButtonColor
                    }
                )
            }
        }
    }
}

/**
 * The argument order must match the class constructor, since code maps to verifyCode and
 * phoneNumber to oldPhoneNumber. The receiver scope is passed on as columnScope.
 */
@Composable
internal fun ColumnScope.CodeInputField(
    code: MutableState<String>,
    hasFocusSMS: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    phoneNumber: String,
    toastMessage: Ref.ObjectRef<String>,
    onSmsClick: (String) -> Unit,
    newPhoneNumber: MutableState<String>,
    showToast: MutableState<Boolean>,
    timeLeft: MutableIntState
) = LoginSafeCheckColumnContent(
    code, hasFocusSMS, keyboardController, focusManager, phoneNumber, toastMessage, onSmsClick, newPhoneNumber, showToast, timeLeft
)(this)
