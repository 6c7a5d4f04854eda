/*
 * Builds the card for choosing one saved game: a header with an optional close button and a title,
 * a line of explanation, a scrolling list with one SavedGamesItem row per entry in saveData, and a
 * red warning at the bottom. SavedGamesCardContent is the entry point. It packs its arguments into
 * a private holder and runs the holder's ColumnScope extension with it as receiver, so the
 * holder's fields act as the layout's parameters. Rows get the shared scope, touch-block state,
 * pickOneSaveDate, onSuccess and toast values unchanged. isPortraitState is read during
 * composition, so changing its value recomposes the sizes and spacing.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Holds the parameters for a single call. SavedGamesCardContent builds a new holder on every
 * composition, so any state that must last comes only through the caller's MutableState and Ref
 * objects.
 */
private class SavedGamesColumnContent(
    private val listState: LazyListState,
    private val closeable: Boolean,
    private val onCloseClick: () -> Unit,
    private val isPortraitState: MutableState<Boolean>,
    private val saveData: List<SaveData>,
    private val scope: CoroutineScope,
    private val blockTouchState: MutableState<Boolean>,
    private val pickOneSaveDate: suspend (LoginPlatform) -> Boolean,
    private val onSuccess: () -> Unit,
    private val toastMessage: Ref.ObjectRef<String>,
    private val showToastState: MutableState<Boolean>,
) {

    @Composable
    fun ColumnScope.SavedGamesColumnContent() {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The close button and the title share this Box. The title's inner Box fills the
            // width, so the title is centred across the full card while the button sits at the end
            // edge.
            Box(Modifier.align(Alignment.Start)) {
                // The button is only composed when closeable is true. Otherwise onCloseClick is
                // never attached to anything.
                if (closeable) {
                    IconButton(onClick = onCloseClick, Modifier.align(Alignment.CenterEnd)) {
                        IconClose()
                    }
                }
                Box(Modifier.fillMaxWidth()) {
                    Text(
                        "绑定信息",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(top = if (isPortraitState.value) 24.dp else 12.dp),
                        style = MaterialTheme.typography.titleLarge
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "已检测到其他登录方式的存档时间，请选择一个存档进行",
                Modifier.padding(horizontal = 22.dp),
                color = textButtonColor, style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(20.dp))
            // The list height is clamped between 60dp and 600dp in portrait, or 180dp in
            // landscape. In landscape, for example, a long list scrolls inside 180dp. The caller's
            // listState keeps the scroll position when this content recomposes.
            LazyColumn(
                Modifier
                    .heightIn(
                        min = 60.dp, max = if (isPortraitState.value) {
                            600.dp
                        } else {
                            180.dp
                        }
                    )
                    .padding(
                        horizontal = if (isPortraitState.value) {
                            25.dp
                        } else {
                            60.dp
                        }
                    ),
                state = listState,
            ) {
                // One selectable row per detected save
                items(saveData.size) {
                    SavedGamesItem(
                        index = it,
                        saveData = saveData,
                        scope = scope,
                        blockTouchState = blockTouchState,
                        pickOneSaveDate = pickOneSaveDate,
                        onSuccess = onSuccess,
                        toastMessage = toastMessage,
                        showToastState = showToastState
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                "*请谨慎选择，选择一个后其他的记录将会被删除",
                Modifier.padding(horizontal = 20.dp),
                color = Color.Red,
                style = MaterialTheme.typography.bodyMedium
            )
            // The bottom gap, like the list sizes, depends on orientation: 28dp in portrait and
            // 20dp in landscape.
            Spacer(modifier = Modifier.height(if (isPortraitState.value) 28.dp else 20.dp))
        }
    }
}

/**
 * Passes its arguments to the holder in constructor order. isPortrait, blockTouch and showToast
 * become the fields whose names end in State.
 */
@Composable
internal fun ColumnScope.SavedGamesCardContent(
    listState: LazyListState,
    closeable: Boolean,
    onCloseClick: () -> Unit,
    isPortrait: MutableState<Boolean>,
    saveData: List<SaveData>,
    scope: CoroutineScope,
    blockTouch: MutableState<Boolean>,
    pickOneSaveDate: suspend (LoginPlatform) -> Boolean,
    onSuccess: () -> Unit,
    toastMessage: Ref.ObjectRef<String>,
    showToast: MutableState<Boolean>
) = with(
    SavedGamesColumnContent(
        listState, closeable, onCloseClick, isPortrait, saveData, scope, blockTouch, pickOneSaveDate, onSuccess, toastMessage, showToast
    )
) { SavedGamesColumnContent() }
