/*
 * Renders a single-line numeric phone-number input inside a column, bound to state holders that
 * the caller owns and can read. Each edit is checked against MAX_PHONE_LEN: accepted text goes
 * into phoneNumber, and longer text is dropped. Focus changes are copied into hasFocusPhone so
 * other composables can react to them. The keyboard hides on the Done action, and on iOS it also
 * hides once the number reaches full length.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class LoginPhoneField(private val textFieldMinWidth: Float,
                               private val keyboardController: SoftwareKeyboardController?,
                               private val phoneNumber: MutableState<String>,
                               private val hasFocusPhone: MutableState<Boolean>,
                               private val focusManager: FocusManager) {

    @Composable
    operator fun ColumnScope.invoke() {
        val textPhoneFieldValue  = phoneNumber.value
        TextField(textPhoneFieldValue, {
            // Over-length input is rejected whole, not truncated: a paste one character past the
            // limit leaves the previous value unchanged.
            if (it.length <= MAX_PHONE_LEN) {
                phoneNumber.value = it
                // On iOS, dismiss the keyboard once a full-length number has been typed
                if (isIOS() && it.length == MAX_PHONE_LEN) {
                    keyboardController?.hide()
                    // Forcing the focus clear also fires onFocusChanged below, so hasFocusPhone
                    // drops to false together with the keyboard hiding.
                    focusManager.clearFocus(true)
                }
            }
        }, Modifier
            .defaultMinSize(minWidth = textFieldMinWidth.dp, minHeight = 48.dp)
            .onFocusChanged {
                // This runs on every focus transition, keeping hasFocusPhone equal to the field's
                // real focus state.
                hasFocusPhone.value = it.isFocused
            }, textStyle = MaterialTheme.typography.bodyMedium,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = inputBackgroundColor,
                unfocusedContainerColor = inputBackgroundColor,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent),
            placeholder = ComposableSingletonsLoginOther.phonePlaceholder,
            leadingIcon = ComposableSingletonsLoginOther.phoneIcon,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                keyboardController?.hide()
            }),
            singleLine = true
        )
    }
}
