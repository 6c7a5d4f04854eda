package com.ixtafen.login

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlin.jvm.internal.Ref

suspend fun changePhoneAndReport(
    changePhone: suspend (String, String) -> LoginResult,
    toastMessage: Ref.ObjectRef<String>,
    isSuccessful: Ref.BooleanRef,
    newPhoneNumber: MutableState<String>,
    verifyCode: MutableState<String>,
    showToast: MutableState<Boolean>,
    blockTouch: MutableState<Boolean>
) {
    try {
        when (val result = changePhone(newPhoneNumber.value, verifyCode.value)) {
            LoginResult.SUCCESS -> {
                // 换绑成功，展示成功提示
                toastMessage.element = "换绑成功"
                isSuccessful.element = true
            }
            else -> {
                toastMessage.element = result.message
                isSuccessful.element = false
            }
        }
        showToast.value = true
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        log("changePhone failed ${e.message}")
        if (!isIOS()) e.printStackTrace()
        // A failed call shows the failure toast.
        toastMessage.element = LoginResult.FAILED.message
        isSuccessful.element = false
        showToast.value = true
    }
    // Outside the try, so touch is unblocked whether the change succeeded, failed or threw (unless
    // it was cancelled).
    blockTouch.value = false
}
