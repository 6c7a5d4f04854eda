/*
 * Renders the phone row, masking a bound number and turning a tap into either a pending unbind of
 * PHONE or a call to onChangePhoneClick when no phone is bound.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PhoneBoundItemContent(
    private val isPhoneBound: Boolean,
    private val phoneNumber: String,
    private val onChangePhoneClick: () -> Unit,
    private val pendingUnBindPlatform: MutableState<LoginPlatform>,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // For 13800001234, start is 138 and end is 1234, so the label reads 138****1234.
        val start = if (isPhoneBound) phoneNumber.substring(0, 3) else ""
        val end = if (isPhoneBound) phoneNumber.substring(phoneNumber.length - 4) else ""
        // Remembered per isPhoneBound and onChangePhoneClick, so a new click lambda is built only
        // when one of them changes.
        val onClick = remember(isPhoneBound, onChangePhoneClick) {
            {
                if (isPhoneBound) {
                    // Only records PHONE as pending, and no unbind request starts here.
                    pendingUnBindPlatform.value = LoginPlatform.PHONE
                } else {
                    onChangePhoneClick()
                }
            }
        }
        Item(LoginPlatform.PHONE, isPhoneBound, if (isPhoneBound) "$start****$end" else "", onClick)
    }
}
