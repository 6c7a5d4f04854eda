/*
 * Sends the phone number and verification code through the supplied login function and writes the
 * outcome into shared UI state. A wrong code sets the inline SMS error message. Any other result
 * stores its message for the toast and shows the toast only on failure. On success it also hides
 * the keyboard and calls onSuccess. Exceptions are logged and not rethrown.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.jvm.internal.Ref

internal suspend fun loginOtherSubmit(
    login: suspend (String, String) -> LoginResult,
    toastMessage: Ref.ObjectRef<String>,
    keyboardController: SoftwareKeyboardController?,
    onSuccess: () -> Unit, phoneNumber: MutableState<String>,
    verifyCode: MutableState<String>, blockTouch: MutableState<Boolean>,
    smsErrorMessage: MutableState<String>, showToast: MutableState<Boolean>,
) {
    try {
        val result = login(phoneNumber.value, verifyCode.value)
        when (result) {
            LoginResult.VERIFY_CODE_WRONG -> {
                // Touch is unblocked so the user can correct the code and submit again.
                blockTouch.value = false
                smsErrorMessage.value = result.message
            }

            else -> {
                blockTouch.value = false
                val success = result == LoginResult.SUCCESS
                // The toast is only shown when the login did not succeed
                showToast.value = !success
                // The message is written even on success, where the toast stays hidden.
                toastMessage.element = result.message
                if (success) {
                    keyboardController?.hide()
                    onSuccess()
                }
            }
        }
    } catch (e: Exception) {
        log("login failed ${e.message}")
        if (!isIOS()) {
            e.printStackTrace()
        }
    }
}
