/*
 * Renders the account-link settings screen: a phone row, one row per third-party platform with
 * bind and unbind flows, a copyable uid, and overlays for a toast, a touch blocker and an unbind
 * confirmation dialog. Bound flags, the pending unbind platform and the overlay flags live in
 * remembered state. The host's bind callback and suspend unbind report results that update this
 * state. DividerWithPadding and Item are the row pieces it composes, and the defaults let the
 * screen render with no arguments.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * bind reports through a callback, while unbind suspends and returns its result. Both must report
 * back, because blockTouch stays true until they do. The defaults bind successfully at once and
 * report a successful unbind after 1.2 s.
 */
@Composable
fun LoginSetting(
    phoneNumber: String = "18922223333",
    uid: String = "18922223333",
    platforms: List<LoginPlatform> = mutableListOf(LoginPlatform.WECHAT),
    onBackClick: () -> Unit = {},
    onChangePhoneClick: () -> Unit = {},
    checkInstalled: (LoginPlatform) -> Boolean = { false },
    bind: (LoginPlatform, (Boolean) -> Unit) -> Unit = { _, callback -> callback(true) },
    unbind: suspend (LoginPlatform) -> Boolean = { delay(1200); true },
) {
    // An empty phone number shows the phone row as unbound.
    val isPhoneBound = phoneNumber.isNotEmpty()
    // Bound flags are seeded once from platforms. Later changes to the platforms argument do not
    // reset them, so rows change only through bind and unbind results.
    val isWechatBound = remember { mutableStateOf(platforms.contains(LoginPlatform.WECHAT)) }
    val isQQBound = remember { mutableStateOf(platforms.contains(LoginPlatform.QQ)) }
    // Apple counts as bound only on iOS, the only place its row is shown.
    val isAppleBound = remember { mutableStateOf(platforms.contains(LoginPlatform.APPLE) && isIOS()) }
    // OTHER means no unbind confirmation is pending
    var pendingUnBindPlatform by remember { mutableStateOf(LoginPlatform.OTHER) }

    // Drive the centred fade toast; the LaunchedEffect at the end turns showToast back off.
    var showToast by remember { mutableStateOf(false) }
    var toastMessage by remember { mutableStateOf("") }
    // While true, an overlay swallows all touches
    var blockTouch by remember { mutableStateOf(false) }
    // Start with portrait values; the BoxWithConstraints below overwrites both from the measured
    // size, and readers recompose with them.
    var isPortrait by remember { mutableStateOf(true) }
    var horizontalPadding by remember { mutableStateOf(24.dp) }
    // The scope belongs to this composition, so an unbind still running is cancelled if the screen
    // leaves the composition.
    val scope = rememberCoroutineScope()

    MainTheme {
        // Draws nothing; it only reads maxWidth and maxHeight of the incoming constraints.
        BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Portrait only when width is less than height, so a square area counts as landscape.
            // In landscape the side padding is a fifth of the width, e.g. 800dp wide gives 160dp
            // on each side.
            isPortrait = maxWidth < maxHeight
            horizontalPadding = if (isPortrait) 24.dp else maxWidth / 5
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(windowBackgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // White header bar at least 56dp tall; the back button sits at the start, and the
            // title is centred over the whole bar whatever the button's width.
            Box(
                Modifier
                    .background(Color.White)
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                IconButton(
                    onClick = onBackClick
                ) {
                    IconBack()
                }
                Text(
                    text = "账号关联",
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            // In landscape the content keeps the middle three fifths, so 800dp wide leaves 480dp.
            // Padding comes before verticalScroll, so the 17dp top gap stays fixed while content
            // scrolls.
            Column(
                modifier = Modifier
                    .padding(
                        start = horizontalPadding,
                        end = horizontalPadding,
                        top = 17.dp
                    )
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The phone row's tap always goes to onChangePhoneClick, bound or not, and it is
                // followed by the padded full-width divider.
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = Color.White,
                    )
                ) {
                    Item(
                        LoginPlatform.PHONE,
                        isPhoneBound,
                        phoneNumber,
                        onChangePhoneClick
                    )
                    DividerWithPadding(true)
                }
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "第三方账号绑定",
                    color = textButtonColor,
                    modifier = Modifier.padding(start = 2.dp)
                )
                // Rows here are separated by the thin unpadded divider, and the APPLE row with its
                // divider is added only on iOS.
                Card(
                    modifier = Modifier.padding(top = 12.dp),
                    colors = CardDefaults.cardColors(
                        Color.White
                    )
                ) {
                    Item(LoginPlatform.WECHAT, isWechatBound.value) {
                        // A bound row asks for unbind confirmation. An unbound row binds only when
                        // checkInstalled reports the app present; otherwise the tap does nothing.
                        if (isWechatBound.value) {
                            pendingUnBindPlatform = LoginPlatform.WECHAT
                        } else if (checkInstalled(LoginPlatform.WECHAT)) {
                            // Touches stay blocked until the bind callback reports back, so a
                            // second tap cannot start another bind. A failed result clears the
                            // block and leaves the row unbound.
                            blockTouch = true
                            bind(LoginPlatform.WECHAT) { res ->
                                blockTouch = false
                                if (res) isWechatBound.value = true
                            }
                        }
                    }
                    DividerWithPadding()
                    // Same flow as the WECHAT row: confirm when bound, bind only when the install
                    // check passes.
                    Item(LoginPlatform.QQ, isQQBound.value) {
                        if (isQQBound.value) {
                            pendingUnBindPlatform = LoginPlatform.QQ
                        } else if (checkInstalled(LoginPlatform.QQ)) {
                            blockTouch = true
                            bind(LoginPlatform.QQ) { res ->
                                blockTouch = false
                                if (res) isQQBound.value = true
                            }
                        }
                    }
                    if (isIOS()) {
                        DividerWithPadding()
                        Item(LoginPlatform.APPLE, isAppleBound.value) {
                            if (isAppleBound.value) {
                                pendingUnBindPlatform = LoginPlatform.APPLE
                            } else {
                                // Unlike WeChat and QQ, Apple binding starts without an install
                                // check.
                                blockTouch = true
                                bind(LoginPlatform.APPLE) { res ->
                                    blockTouch = false
                                    if (res) isAppleBound.value = true
                                }
                            }
                        }
                    }
                }
                // Read during composition, where CompositionLocals are available; the click lambda
                // then uses the captured manager.
                val clipboardManager = LocalClipboardManager.current
                // The bottom gap is 20dp in portrait and none in landscape, with a 10dp top gap
                // either way.
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(top = 10.dp, bottom = if (!isPortrait) 0.dp else 20.dp),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    Text(
                        text = "uid: $uid",
                        color = textButtonColor,
                        modifier = Modifier.clickable {
                            // Copies the text with its "uid: " prefix, not the bare uid.
                            clipboardManager.setText(AnnotatedString("uid: $uid"))
                            // Reuses the screen's one toast. A copy made while a toast is visible
                            // replaces its text, but showToast is already true, so the 1.2 s hide
                            // timer is not restarted.
                            toastMessage = "已复制到剪贴板"
                            showToast = true
                        }
                    )
                }
            }
        }
        // The dialog exists only while a platform is pending; setting pendingUnBindPlatform back
        // to OTHER removes it from the composition.
        if (pendingUnBindPlatform != LoginPlatform.OTHER) {
            // Tapping outside the dialog or pressing back clears the pending platform, the same as
            // cancelling.
            Dialog(onDismissRequest = { pendingUnBindPlatform = LoginPlatform.OTHER }) {
                // Copy the pending platform first, because the confirm callback resets it to OTHER
                // and the unbind coroutine must still act on the platform the user confirmed.
                val platform = pendingUnBindPlatform
                ConfirmContent(
                    "确定要解绑“${platform.descrpt}”账号吗？", "确定解绑", "取消"
                ) {
                    // Reset before checking the answer so the dialog closes whether the user
                    // confirmed or cancelled.
                    pendingUnBindPlatform = LoginPlatform.OTHER
                    if (it) {
                        blockTouch = true
                        // Unbind suspends, so it runs in the composition's scope. Touches stay
                        // blocked until it returns, and only a true result marks the row unbound.
                        // A false result leaves it shown as bound.
                        scope.launch {
                            val unbindRes = unbind(platform)
                            blockTouch = false
                            if (unbindRes) {
                                // Only WECHAT, QQ and APPLE are ever set as pending on this
                                // screen, so the else branch changes nothing for the other values.
                                when (platform) {
                                    LoginPlatform.WECHAT -> isWechatBound.value = false
                                    LoginPlatform.QQ -> isQQBound.value = false
                                    LoginPlatform.APPLE -> isAppleBound.value = false
                                    else -> Unit
                                }
                            }
                        }
                    }
                }
            }
        }
        // A full-screen Box that centres the toast; the 32dp top padding moves that centre down by
        // 16dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 32.dp), contentAlignment = Alignment.TopStart
        ) {
            // Fades in and out over 100 ms each.
            AnimatedVisibility(
                visible = showToast,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(animationSpec = keyframes {
                    durationMillis = 100
                }),
                exit = fadeOut(animationSpec = keyframes { durationMillis = 100 }),
            ) {
                Card(
                    colors = CardDefaults.cardColors(toastBackgroundColor)
                ) {
                    Text(text = toastMessage)
                }
            }
        }
        if (blockTouch) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {},
                contentAlignment = Alignment.TopStart
            ) {
                // The centred card holds empty text, so only its rounded toast-coloured background
                // shows while work is pending.
                Card(
                    modifier = Modifier.align(Alignment.Center),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = toastBackgroundColor)
                ) {
                    Text(text = "")
                }
            }
        }
        // Hides the toast 1.2 seconds after it appears. Keyed on showToast, so showing it again
        // after it hides restarts the timer.
        LaunchedEffect(showToast) {
            if (showToast) {
                delay(1200)
                showToast = false
            }
        }
    }
}

/**
 * Both branches return Unit. The unpadded Box needs the ColumnScope receiver for align, which is
 * why the whole function is a ColumnScope extension.
 */
@Composable
internal fun ColumnScope.DividerWithPadding(withPadding: Boolean = false) =
    if (withPadding)
        /**
         * With padding this draws a full divider 20dp below the item. Otherwise it draws a 1.5dp
         * line at 96% width in the window background colour between items.
         */
        Divider(modifier = Modifier.padding(top = 20.dp))
    else Box(
        modifier = Modifier
            .fillMaxWidth(0.96f)
            .align(Alignment.CenterHorizontally)
            .height(1.5.dp)
            .background(windowBackgroundColor)
    )

// 解绑 需要隐私政策确认等东西吗
// 解绑之后是重新拿uid，还是自己刷一下

@Composable
internal fun Item(
    platform: LoginPlatform,
    isBound: Boolean,
    desc: String = "",
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition; with indication null, taps show no
    // ripple or other press effect.
    val interactionSource = remember { MutableInteractionSource() }
    // clickable comes after padding, so the 16dp margin around the row ignores taps, while the
    // label, status text and arrow all respond.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp, horizontal = 16.dp)
            .clickable(
                onClick = onClick,
                indication = null,
                interactionSource = interactionSource
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The platform name sits at the top start, and the status row is pinned to the vertical
        // centre of the end edge in the same Box.
        Text(text = platform.descrpt)
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = run {
                    when {
                        // A non-empty desc, such as the phone number, replaces the bound or
                        // unbound label. The text colour still follows isBound.
                        desc.isNotEmpty() -> desc
                        isBound -> "已绑定"
                        else -> "未绑定"
                    }
                },
                color = if (isBound) Color.Black else textButtonColor
            )
            // The forward arrow shows on every row, bound or not, 2dp after the status text.
            IconForward()
        }
    }
}
