package com.ixtafen.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Item content for a lazy list. index must be within saveData, and each row is followed by
 * an 8 dp gap.
 */
internal fun savedGamesItemList(
    saveData: List<SaveData>,
    scope: CoroutineScope,
    blockTouchState: MutableState<Boolean>,
    pickOneSaveDate: suspend (platform: LoginPlatform) -> Boolean,
    onSuccess: () -> Unit,
    toastMessage: Ref.ObjectRef<String>,
    showToastState: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val data = saveData[index]
    Item(data) {
        // Block touches until the selected save has been picked
        blockTouchState.value = true
        // Launched in scope. savedGamesPickAndSave clears blockTouchState when it finishes.
        scope.launch {
            savedGamesPickAndSave(
                pickOneSaveDate,
                data,
                onSuccess,
                toastMessage,
                showToastState,
                blockTouchState
            )
        }
    }
    Spacer(Modifier.height(8.dp))
}
