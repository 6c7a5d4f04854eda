/*
 * Asks the pick step for one save's platform, then either calls onSuccess or sets a fixed toast
 * text and shows it through shared state.
 */
package com.ixtafen.login

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal suspend fun savedGamesPickAndSave(
    pickOneSaveDate: suspend (platform: LoginPlatform) -> Boolean,
    saveData: SaveData,
    onSuccess: () -> Unit,
    toastMessage: Ref.ObjectRef<String>,
    showToastState: MutableState<Boolean>,
    blockTouchState: MutableState<Boolean>
) {
    val isSuccess = pickOneSaveDate(saveData.platform)
    if (isSuccess) {
        onSuccess()
    } else {
        toastMessage.element = "请求超时，请稍后再试"
        showToastState.value = true
    }
    // Cleared on both outcomes, so touches blocked by the caller are accepted again.
    blockTouchState.value = false
}
