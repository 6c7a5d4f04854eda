/*
 * Runs one suspending login with the current phone number and code, then routes the result into
 * shared Compose state. A wrong code sets the inline error text. Success hides the keyboard and
 * calls onSuccess. Any other result or a thrown exception shows a toast. Every path clears
 * blockTouch.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.jvm.internal.Ref

internal suspend fun smsLoginAttempt(login: suspend (phone: String, verifyCode: String) -> LoginResult, toastMessage: Ref.ObjectRef<String>, keyboardController: SoftwareKeyboardController?, onSuccess: () -> Unit, phoneNumber: MutableState<String>, verifyCode: MutableState<String>, blockTouch: MutableState<Boolean>, smsErrorMessage: MutableState<String>, showToast: MutableState<Boolean>) {
    try {
        val loginResult = login(phoneNumber.value, verifyCode.value)
        // This path returns before the toast fields are touched, so the error shows only as the
        // inline message.
        if (loginResult == LoginResult.VERIFY_CODE_WRONG) {
            blockTouch.value = false
            smsErrorMessage.value = loginResult.message
            return
        }
        blockTouch.value = false
        // Success stores its message but sets showToast to false, so no toast appears before
        // onSuccess runs.
        if (loginResult == LoginResult.SUCCESS) {
            showToast.value = false
            toastMessage.element = loginResult.message
            keyboardController?.hide()
            onSuccess()
            return
        }
        showToast.value = true
        toastMessage.element = loginResult.message
    } catch (e: Exception) {
        // A failed call is logged, lifts the block and shows the login failure as a toast.
        log("login failed " + e.message)
        if (!isIOS()) {
            e.printStackTrace()
        }
        blockTouch.value = false
        showToast.value = true
        toastMessage.element = LoginResult.FAILED.message
    }
}
