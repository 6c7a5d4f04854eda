/*
 * Shows a saved-games card together with a toast layer and an overlay that appears only while
 * blockTouch is true, with both sized from the card's own measured height. After layout, Content
 * stores the card's height in dp in containerHeight, and the toast box and the overlay read it
 * back as their height. The card's body is passed to SavedGamesCardContent along with the shared
 * toast and blockTouch states. The toast hides itself one second after showToast turns true.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Keeps every input to Content as constructor state, so the composable takes no parameters. The
 * mutable states are shared with SavedGamesCardContent and are read back here.
 */
internal class SavedGamesContent(
    // Plain holder: updating the measured height does not trigger recomposition.
    private val containerHeight: Ref.FloatRef,
    private val widthPercent: State<Float>,
    private val listState: LazyListState,
    private val closeable: Boolean,
    private val onCloseClick: () -> Unit,
    private val isPortrait: MutableState<Boolean>,
    private val saveData: List<SaveData>,
    private val scope: CoroutineScope,
    private val blockTouch: MutableState<Boolean>,
    private val pickOneSaveDate: suspend (LoginPlatform) -> Boolean,
    private val onSuccess: () -> Unit,
    private val toastMessage: Ref.ObjectRef<String>,
    private val showToast: MutableState<Boolean>
) {

    @Composable
    fun Content() {
        val density = LocalDensity.current
        Card(
            modifier = Modifier
                .fillMaxWidth(widthPercent.value)
                .wrapContentHeight(unbounded = true)
                .padding(24.dp)
                .onGloballyPositioned {
                    // Converts the pixel height to a dp float: at density 2.0, a 600 px card
                    // stores 300f, which is later read as 300.dp. The boxes below read this during
                    // composition, so they use whatever value was stored when they last
                    // recomposed.
                    containerHeight.element = with(density) { it.size.height.toDp().value }
                },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            SavedGamesCardContent(
                listState,
                closeable,
                onCloseClick,
                isPortrait,
                saveData,
                scope,
                blockTouch,
                pickOneSaveDate,
                onSuccess,
                toastMessage,
                showToast
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth(widthPercent.value)
                .padding(top = 32.dp)
                .height(containerHeight.element.dp)
        ) {
            // Fades in and out over 100 ms each, centred in a box whose height matches the card's
            // measured height.
            AnimatedVisibility(
                visible = showToast.value,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(
                    animationSpec = keyframes {
                        durationMillis = 100
                    }
                ),
                exit = fadeOut(
                    animationSpec = keyframes {
                        durationMillis = 100
                    }
                )
            ) {
                LoginToastCard(toastMessage)
            }
        }

        // The overlay is composed only while blockTouch is true, using the card's width fraction
        // and its measured height.
        if (blockTouch.value) {
            Box(modifier = Modifier
                .fillMaxWidth(widthPercent.value)
                .height(containerHeight.element.dp)
                .pointerInput(Unit) {

                }) {
                Card(
                    modifier = Modifier.align(Alignment.Center),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = ToastBackgroundColor)
                ) {

                }
            }
        }

        // Restarts whenever showToast changes. When it turns true, it is cleared after 1000 ms, so
        // a toast stays visible about one second plus its fade. It also runs on first composition
        // and after the reset, where setting false again changes nothing.
        LaunchedEffect(showToast.value) {
            delay(1000L)
            showToast.value = false
        }
    }
}
