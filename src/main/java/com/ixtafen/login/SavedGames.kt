/*
 * Shows a non-dismissable dialog listing save records and lets the user pick one to load.
 * `SavedGames` keeps three pieces of state that its click handler and overlay share: `blockTouch`,
 * `showToast` and `toastMessage`. Tapping a row sets `blockTouch` first. It then runs
 * `pickOneSaveDate` in a coroutine and either calls `onSuccess` or shows a failure message that
 * clears itself after two seconds. An invisible measuring box outside the dialog decides portrait
 * or landscape, and that sets the card width. `Item` draws one record: a platform icon, the last
 * save month and the play time rounded to minutes.
 */
package com.ixtafen.login

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.datetime.Instant
import kotlinx.datetime.format
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.format.char
import kotlin.math.roundToInt

/**
 * With the default arguments, the dialog shows sample data and its loader waits 1200 ms and then
 * reports failure, so the defaults always end on the failure-message path.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SavedGames(
    saveData: List<SaveData> = sampleSaveData,
    closeable: Boolean = true,
    pickOneSaveDate: suspend (data: LoginPlatform) -> Boolean = {
        delay(1200)
        false
    },
    onCloseClick: () -> Unit = {},
    onSuccess: () -> Unit = {},
) {
    // While `blockTouch` or `showToast` is true, a full-size overlay covers the dialog content.
    // `toastMessage` stays blank until the first failed load.
    var showToast by remember { mutableStateOf(false); }
    var toastMessage by remember { mutableStateOf("") }
    var blockTouch by remember { mutableStateOf(false) }

    var isPortrait by remember { mutableStateOf(true) }

    // The card fills the whole width in portrait and 68% of it in landscape, so an 800×400 dp
    // window gives a card about 544 dp wide.
    val widthPercent by remember {
        derivedStateOf {
            if (isPortrait) 1f else 0.68f
        }
    }
    // This stays at 0.dp until the dialog box is first measured. The list's maximum height is
    // derived from it.
    var containerHeight by remember { mutableStateOf(0.dp) }

    val listState: LazyListState = rememberLazyListState()
    val scope = rememberCoroutineScope();

    MainTheme {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false
        ) {
            // This is true only when the width is strictly smaller than the height, so a square
            // window counts as landscape. The effect copies the value into `isPortrait` after
            // composition, so the dialog picks up the new width one frame later.
            val portrait = maxWidth < maxHeight
            LaunchedEffect(portrait) { isPortrait = portrait }

            // This transparent, empty box only gives `BoxWithConstraints` something to measure. It
            // shows nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (portrait) 1f else 0.68f)
                    .alpha(0f)
            ) {}
        }

        // The dismiss handler is empty and back press and outside taps are disabled, so this
        // dialog can only be left through the caller's `onCloseClick` or `onSuccess`. With the
        // platform default width turned off, the card's width fraction is taken from the full
        // window.
        Dialog(
            onDismissRequest = {}, properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            val density = LocalDensity.current

            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxHeight()
                    .onSizeChanged {
                        // The height is recorded only on the first measurement. Later size
                        // changes, such as a rotation, do not update it.
                        if (containerHeight == 0.dp) containerHeight = with(density) { it.height.toDp() }
                    }
            ) {
                Card(
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth(widthPercent),
                    colors = CardDefaults.cardColors(
                        containerColor = backgroundColor,
                    ),
                ) {

                    Column(
                        modifier = Modifier
                            .padding(12.dp)
                            .wrapContentHeight()
                            .fillMaxWidth(),
                    ) {

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "请选择存档", style = MaterialTheme.typography.headlineMedium,
                            )

                            // The close button is drawn only when `closeable` is true. Its ripple
                            // is tinted with the card's background colour.
                            if (closeable) {
                                CompositionLocalProvider(
                                    LocalRippleConfiguration provides RippleConfiguration(
                                        color = backgroundColor
                                    )
                                ) {
                                    IconButton(
                                        onClick = { onCloseClick() },
                                        modifier = Modifier
                                            .size(32.dp),
                                    ) {
                                        IconClose()
                                    }
                                }
                            } else {

                                // In the non-closeable case, an empty box takes the button's place
                                // so the row still has two children.
                                Box {}
                            }
                        }

                        Spacer(modifier = Modifier.height(8.dp))


                        with(density) {
                            // The list grows with its content up to the dialog height minus 80 dp.
                            // For example, an 800 dp container caps the list at 720 dp and scrolls
                            // anything beyond that.
                            LazyColumn(
                                state = listState,
                                modifier = Modifier
                                    .heightIn(
                                        min = 60.dp, max = containerHeight - 80.dp
                                    )
                                    .fillMaxWidth()
                            ) {
                                saveData.forEach {
                                    item {

                                        // `blockTouch` is set before the coroutine starts, so the
                                        // overlay appears at once and swallows any second tap
                                        // while a load is running.
                                        Item(it, onClick = {
                                            blockTouch = true;

                                            scope.async {
                                                // The coroutine runs in the composition's scope, so
                                                // it is cancelled if `SavedGames` leaves the
                                                // composition before the loader returns.
                                                val isRead = pickOneSaveDate(it.platform);

                                                if (isRead) {
                                                    onSuccess()
                                                } else {
                                                    //sdk读档失败，取消loading
                                                    blockTouch = false;
                                                    //toast
                                                    toastMessage = "数据拉取失败，请稍后重试";
                                                    // Toggling from false to true shows the message
                                                    // branch of the overlay and starts its two-second
                                                    // timer.
                                                    showToast = !showToast;
                                                }
                                            };
                                        })

                                        Spacer(modifier = Modifier.height(4.dp))
                                    }
                                }


                            }
                        }

                    }
                }

                // The overlay is transparent while `toastMessage` is blank, yet its clickable
                // modifier still consumes taps. Because of this, touches stay blocked even when
                // nothing is visible.
                if (blockTouch || showToast) {
                    val hasMessage = remember(toastMessage) {
                        toastMessage.isNotBlank()
                    }
                    //阻断点击
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .alpha(if (hasMessage) 1f else 0f)
                            .fillMaxSize()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = LocalIndication.current,
                                onClick = {},
                            )
                    ) {
                        if (hasMessage) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier
                                    .background(
                                        color = backgroundColor.copy(alpha = 0.75f),
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .padding(vertical = 12.dp, horizontal = 16.dp)
                            ) {

                                // The failure message takes precedence over the loading indicator
                                // when both flags are set.
                                if (showToast) {
                                    //toast
                                    Text(toastMessage)


                                    // Keyed on `showToast`, this effect waits 2000 ms and then
                                    // clears both flags, which removes the overlay and re-enables
                                    // the list.
                                    LaunchedEffect(showToast) {
                                        delay(2000);
                                        showToast = false;
                                        blockTouch = false;
                                    }
                                } else if (blockTouch) {
                                    //loading
                                    CircularProgressIndicator(
                                        color = textButtonColor,
                                        strokeWidth = 4.dp,
                                        modifier = Modifier.size(32.dp)
                                    )

                                    Spacer(modifier = Modifier.height(8.dp))

                                    Text(
                                        "拉取数据中",
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                        }
                    }
                }
            }


        }
    }
}

@Composable
internal fun Item(
    data: SaveData = sampleSaveData[0],
    onClick: () -> Unit = {},
) {


    // The time is formatted as the two-digit year and the month number with Chinese unit
    // characters, computed in UTC. A save in March 2024 shows year 24 and month 3.
    // `yearTwoDigits(2000)` keeps this unambiguous only for the years 2000 to 2099.
    var date = Instant.fromEpochMilliseconds(data.lastUpdated)
        .format(DateTimeComponents.Format {
            yearTwoDigits(2000)
            char('年')
            monthNumber()
            char('月')
        })

    Card(
        modifier = Modifier
            .fillMaxWidth()

            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFEEEDFE),
        ),
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each of the four listed platforms gets its own icon. Any other platform value draws
            // no icon, and the spacer that follows still leaves a 12 dp gap.
            when (data.platform) {
                LoginPlatform.QQ -> IconQQ()
                LoginPlatform.WECHAT -> IconWechat()
                LoginPlatform.APPLE -> IconApple()
                LoginPlatform.PHONE -> IconPhone()
                else -> {}
            }

            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    text = "最后存档时间：" + date,
                    style = MaterialTheme.typography.titleMedium,
                )

                // Seconds are converted to minutes as a double and then rounded, with halves
                // rounding up. So 89 s shows 1 minute and 90 s shows 2.
                Text(
                    text = "游戏总时长：" + (data.playTimeInSeconds / 60.0).roundToInt() + "分钟",
                    color = textButtonColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
