/*
 * Shows a full-width dialog for one-tap phone login, with a masked number, a login button, a link
 * to other login methods and an agreement checkbox. Both actions check isAgreed first; without
 * agreement they set a toast message instead. The login button runs the suspend login callback in
 * the composition's coroutine scope while blockTouch shows a covering overlay with an animated
 * label. A non-success result or a thrown error removes the overlay and shows a message, and an
 * effect keyed on showToast hides each toast after one second.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All parameters have defaults, so the dialog renders with no arguments; the default login
 * callback waits 1200 ms and then returns debugLoginResults.next().
 */
@Composable
fun LoginPhone(
    phoneNumber: String = "18922223333",
    currentPhoneLogin: suspend () -> LoginResult = {
        delay(1200)
        debugLoginResults.next()
    },
    onCloseClick: () -> Unit = {},
    onOtherLoginClick: () -> Unit = {},
    onTermsClick: () -> Unit = {},
    onPrivatePolicyClick: () -> Unit = {},
) {
    // Starts false and changes only through the checkbox callback, so until the checkbox reports
    // true, both buttons show the agreement prompt instead of acting.
    var isAgreed by remember { mutableStateOf(false) }
    // The text is kept after showToast turns false, so the fade-out still shows the last message.
    var toastMessage by remember { mutableStateOf("") }
    var showToast by remember { mutableStateOf(false) }
    // Set to true on a login tap and back to false only on a non-success result or a thrown error;
    // after SUCCESS it stays true and the overlay remains.
    var blockTouch by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    MainTheme {
        // The dismiss handler does nothing, and back-press and outside taps are turned off, so the
        // dialog leaves only when the caller stops composing it, for example from onCloseClick;
        // the platform default width is off so the card can fill the width.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false, // 禁止返回键关闭
                dismissOnClickOutside = false, // 禁止点击对话框外部关闭
                usePlatformDefaultWidth = false,
            )
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(400.dp)
                    .padding(24.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(Color.White)
            ) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    IconButton(
                        modifier = Modifier.align(Alignment.End),
                        onClick = onCloseClick,
                    ) { IconClose() }
                    Text(
                        text = "手机登录",
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Spacer(Modifier.height(24.dp))
                    // Keeps the first three and last four characters, so the default "18922223333"
                    // shows as "189****3333"; a number shorter than four characters makes
                    // substring throw, and numbers of four to six characters repeat some digits.
                    Text(
                        text = "${phoneNumber.substring(0, 3)}****${phoneNumber.substring(phoneNumber.length - 4)}",
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Spacer(Modifier.height(20.dp))
                    Button(
                        onClick = {
                            if (isAgreed) {
                                // Set before the coroutine starts, so the overlay appears on the
                                // next frame and covers the card while the call is in flight.
                                blockTouch = true
                                scope.launch {
                                    try {
                                        val result = currentPhoneLogin()
                                        // Anything other than SUCCESS counts as a failure, and the
                                        // toast shows that result's own message.
                                        if (result != LoginResult.SUCCESS) {
                                            blockTouch = false
                                            toastMessage = result.message
                                            showToast = true
                                        }
                                    } catch (e: Throwable) {
                                        // A failed call lifts the overlay and shows the login failure.
                                        blockTouch = false
                                        toastMessage = LoginResult.FAILED.message
                                        showToast = true
                                    }
                                }
                            } else {
                                // The same prompt is used by the other-login button, so both entry
                                // points need the checkbox.
                                toastMessage = "请先阅读并勾选协议"
                                showToast = true
                            }
                        },
                        contentPadding = PaddingValues(horizontal = 60.dp, vertical = 15.dp),
                    ) { Text("一键登录") }
                    Spacer(Modifier.height(4.dp))
                    TextButton(
                        onClick = {
                            if (isAgreed) {
                                onOtherLoginClick()
                            } else {
                                toastMessage = "请先阅读并勾选协议"
                                showToast = true
                            }
                        },
                    ) { Text("其他登录方式") }
                    Spacer(Modifier.height(20.dp))
                    Row(
                        Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The checkbox gets no checked value from here; isAgreed just follows
                        // whatever it reports.
                        CustomCheckbox(
                            onCheckedChange = { isAgreed = it },
                            modifier = Modifier
                                .width(16.dp)
                                .height(16.dp)
                                .padding(top = 1.dp),
                        )
                        Spacer(Modifier.width(4.dp))
                        // Only the tag "tos" opens the terms; every other tag, unknown ones
                        // included, opens the privacy policy.
                        Agreement { tag ->
                            if (tag == "tos") onTermsClick() else onPrivatePolicyClick()
                        }
                    }
                }
            }
            // Drawn after the card in the same dialog content and given the same 400 dp height, so
            // a centred toast lands over the card, shifted down by the 32 dp top padding.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp)
                    .height(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                AnimatedVisibility(
                    visible = showToast,
                    modifier = Modifier.align(Alignment.Center),
                    enter = fadeIn(keyframes { durationMillis = 100 }),
                    exit = fadeOut(keyframes { durationMillis = 100 })
                ) {
                    Card(
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = toastBackgroundColor),
                    ) {
                        Text(
                            text = toastMessage,
                            modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
                            color = Color.White,
                        )
                    }
                }
            }
            if (blockTouch) {
                // Drawn after the card and toast, this box spans the card's 400 dp height and has
                // an empty pointerInput handler, so it becomes the hit target for touches in that
                // area while login runs.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(400.dp)
                        .pointerInput(Unit) {},
                    contentAlignment = Alignment.TopStart,
                ) {
                    Card(
                        modifier = Modifier.align(Alignment.Center),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = toastBackgroundColor),
                    ) {
                        // Remembered inside the overlay, so the dot count and tick restart at
                        // their initial values each time blockTouch turns true again.
                        var dotCount by remember { mutableStateOf(0) }
                        var tick by remember { mutableStateOf(false) }
                        // The loop has no exit of its own; it is cancelled when blockTouch turns
                        // false and the overlay leaves composition.
                        LaunchedEffect(Unit) {
                            while (true) {
                                delay(240)
                                tick = !tick
                                // The count rises only on ticks that turn true, so once every 480
                                // ms. Traced: 1 at 240 ms, 2 at 720 ms, 3 at 1200 ms, and 4 at
                                // 1680 ms, which the next line resets to 0, so the label cycles
                                // through zero to three dots.
                                dotCount = if (tick) dotCount + 1 else dotCount
                                if (dotCount < 0 || dotCount > 3) dotCount = 0
                            }
                        }
                        Text(
                            text = "登录中" + ".".repeat(dotCount),
                            modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
                            color = Color.White,
                        )
                    }
                }
            }
            // The effect restarts only when showToast changes value. A new message set while a
            // toast is already visible does not restart the delay, so it hides on the earlier
            // timer. When the flag turns false, the effect runs again and sets false once more,
            // which changes nothing.
            LaunchedEffect(showToast) {
                delay(1000)
                showToast = false
            }
        }
    }
}
