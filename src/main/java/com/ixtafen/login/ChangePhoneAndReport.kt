package com.ixtafen.login

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

suspend fun changePhoneAndReport(
    changePhone: suspend (String, String) -> LoginResult,
    toastMessage: Ref.ObjectRef<String>,
    isSuccessful: Ref.BooleanRef,
    phoneNumber2: MutableState<String>,
    verifyCode: MutableState<String>,
    showToast: MutableState<Boolean>,
    blockTouch: MutableState<Boolean>
) {
    try {
        when (val result = changePhone(phoneNumber2.value, verifyCode.value)) {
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
        // Skipped when changePhone throws, so no toast appears and the message keeps its previous
        // value.
        showToast.value = true
    } catch (e: Exception) {
        log("changePhone failed ${e.message}")
        if (!isIOS()) e.printStackTrace()
    }
    // Outside the try, so touch is unblocked whether the change succeeded, failed or threw.
    blockTouch.value = false
}
