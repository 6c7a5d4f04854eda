/*
 * Runs a two-step phone screen: step one checks the old number, step two binds a new one; when
 * oldPhoneNumber is empty it starts on step two as a plain bind. On step one the typed number is
 * compared with oldPhoneNumber, and a match flips isPage2. On step two PhoneVerifyCode collects
 * the new number and code, and the bind button runs changePhone on an IO coroutine while a
 * full-screen overlay swallows touches. Every outcome is reported through the shared showToast,
 * toastMessage and isSuccessful state. A LaunchedEffect hides the toast after 1500 ms and calls
 * onSuccess only if the last toast was a success.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * By default changePhone waits 1200 ms and then returns debugLoginResults.next(), so the screen
 * can run without a backend; callers pass a real suspend function that maps the number and code to
 * a LoginResult.
 */
@Composable
internal fun LoginSafeCheck(
    oldPhoneNumber: String = "1",
    onBackClick: () -> Unit = {},
    onSmsClick: (phoneNumber: String) -> Unit = {},
    onSuccess: () -> Unit = {},
    changePhone: suspend (phoneNumber: String, verifyCode: String) -> LoginResult = { _, _ ->
        delay(1200L)
        debugLoginResults.next()
    },
) {
    // An empty oldPhoneNumber selects bind mode, which picks the titles, the subtitle and the
    // slide duration below.
    val isBind = oldPhoneNumber.isEmpty()
    // In bind mode step two is visible from the start, so a zero duration means no slide; in
    // change mode it slides in over 260 ms and fades in over 130 ms.
    val duration = if (isBind) 0 else 260
    val title = if (isBind) "手机号绑定" else "安全认证"
    val titlePage2 = if (isBind) "请输入手机号" else "请输入新手机号"
    val subtitle =
        if (isBind) "通过安全环境检测后可以绑定" else "换绑新手机之后，可以用新的手机号及当前密码登录"

    // Starting on step two in bind mode skips the old-number check entirely; in change mode only
    // the step-one button can set this to true.
    var isPage2 by remember { mutableStateOf(oldPhoneNumber.isEmpty()) }
    var isPortrait by remember { mutableStateOf(true) }
    var horizontalPadding by remember { mutableStateOf(24.dp) }
    var focusPhoneNumber by remember { mutableStateOf(false) }
    var focusVerifyCode by remember { mutableStateOf(false) }
    var phoneNumber by remember { mutableStateOf("") }
    var phoneNumberPage2 by remember { mutableStateOf("") }
    var verifyCode by remember { mutableStateOf("") }
    // True only when the new number is exactly MAX_PHONE_LEN characters and some code is entered,
    // so a number one character short keeps the bind button disabled whatever the code holds.
    val doneEnable by remember {
        derivedStateOf {
            phoneNumberPage2.length == MAX_PHONE_LEN && verifyCode.isNotEmpty()
        }
    }
    var showToast by remember { mutableStateOf(false) }
    // While true, the overlay further down covers the screen and consumes every pointer event; the
    // bind coroutine sets it and clears it.
    var blockTouch by remember { mutableStateOf(false) }
    var timeLeft by remember { mutableIntStateOf(0) }
    var smsErrorMessage by remember { mutableStateOf("") }
    var toastMessage by remember { mutableStateOf("") }
    var isSuccessful by remember { mutableStateOf(false) }
    // Width in pixels, written on each layout of the main column; it is 0 until the first layout
    // and only feeds the slide offset of step two.
    var parentWidth by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    MainTheme {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center
        ) {
            // Recomputed on every recomposition of this box from its constraints; a square box
            // counts as landscape because the comparison is strict.
            isPortrait = maxWidth < maxHeight
            // Landscape always gets 48 dp. In portrait, widths under 540 dp get 24 dp; otherwise
            // it is maxWidth minus 512 dp, e.g. 600 dp wide gives 88 dp and 540 dp gives 28 dp.
            horizontalPadding = (if (!isPortrait) 48.dp else {
                if (maxWidth < 540.dp) 24.dp else {
                    val padding = maxWidth - 512.dp
                    padding.coerceAtLeast(24.dp)
                }
            })
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(windowBackgroundColor)
                .onGloballyPositioned { parentWidth = it.size.width },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val controller = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current
            Box(
                modifier = Modifier
                    .background(Color.White)
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp), contentAlignment = Alignment.CenterStart
            ) {
                // The back button first closes the keyboard and clears focus if a step-two field
                // is focused; only when neither is focused does it call onBackClick. The step-one
                // field never sets these flags.
                IconButton(
                    onClick = {
                        if (focusPhoneNumber || focusVerifyCode) {
                            controller?.hide()
                            focusManager.clearFocus(true)
                        } else onBackClick()
                    }) {
                        Image(
                            painterResource(R.drawable.ic_arrow_back),
                            null,
                            colorFilter = ColorFilter.tint(mainColor, BlendMode.SrcIn),
                        )
                    }
                Text(title, modifier = Modifier.align(Alignment.Center))
            }
            // Step two only has an enter transition; it is never hidden again after isPage2
            // becomes true.
            AnimatedVisibility(
                visible = isPage2,
                enter = fadeIn(
                    animationSpec = keyframes {
                        durationMillis = duration / 2
                    }
                ) + slideInHorizontally(
                    animationSpec = tween(duration)
                ) {
                    // The initial offset is half the column width, so with parentWidth 1080 px the
                    // content starts 540 px to the right and slides to 0.
                    parentWidth / 2
                }) {
                Column(
                    modifier = Modifier.padding(
                        horizontal = horizontalPadding, vertical = 24.dp
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // In landscape, extra top space is added before the title.
                    if (!isPortrait) Spacer(modifier = Modifier.height(24.dp))
                    Text(
                        titlePage2,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(subtitle, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(40.dp))
                    // Toasts raised by PhoneVerifyCode always clear isSuccessful, so they can
                    // never trigger onSuccess when they hide; onAction passes the current new
                    // number to onSmsClick.
                    PhoneVerifyCode(
                        phoneNumber = phoneNumberPage2,
                        onPhoneNumberChanged = {
                            phoneNumberPage2 = it
                        },
                        focusPhoneNumber = focusPhoneNumber,
                        onFocusPhoneNumberChanged = { focusPhoneNumber = it },
                        onVerifyCodeDone = {
                            controller?.hide()
                            focusManager.clearFocus()
                        },
                        verifyCode = verifyCode,
                        onVerifyCodeChanged = {
                            verifyCode = it
                        },
                        focusVerifyCode = focusVerifyCode,
                        onFocusVerifyCodeChanged = { focusVerifyCode = it },
                        onAction = {
                            onSmsClick(phoneNumberPage2)
                        },
                        showToast = {
                            isSuccessful = false
                            toastMessage = it
                            showToast = true
                        },
                        "",
                        enableDuration = timeLeft,
                        smsStatus = smsErrorMessage
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    val contentPadding by remember {
                        mutableStateOf(PaddingValues(vertical = 12.dp))
                    }
                    // Mirrors doneEnable, and onClick checks it again, so a click that arrives
                    // after the inputs change does nothing.
                    val enable by remember {
                        derivedStateOf {
                            doneEnable
                        }
                    }
                    Button(
                        onClick = {
                            if (!enable) return@Button
                            focusManager.clearFocus(true)
                            scope.launch(Dispatchers.IO) {
                                // Set from the IO coroutine before the call, so the overlay blocks
                                // taps, including a second bind press, until the result toast is
                                // posted.
                                blockTouch = true
                                // Keeps the overlay up for at least 50 ms before the call starts.
                                delay(50L)
                                // A network failure counts as a failed bind.
                                val result = try {
                                    changePhone(phoneNumberPage2, verifyCode)
                                } catch (e: IOException) {
                                    LoginResult.FAILED
                                }
                                when (result) {
                                    // Only SUCCESS counts as success. That sets
                                    // isSuccessful, which makes the toast effect call onSuccess
                                    // once the toast hides.
                                    LoginResult.SUCCESS -> {
                                        // The toast state is written on the Main dispatcher; the
                                        // LaunchedEffect keyed on showToast then starts the 1500
                                        // ms countdown.
                                        withContext(Dispatchers.Main) {
                                            isSuccessful = true
                                            toastMessage = "手机号绑定成功"
                                            showToast = true
                                        }
                                    }

                                    else -> {
                                        withContext(Dispatchers.Main) {
                                            isSuccessful = false
                                            // Any non-success result, including FAILED from a
                                            // caught IOException, shows that result's own message.
                                            toastMessage = result.message
                                            showToast = true
                                        }
                                    }
                                }
                                // The overlay stays 50 ms after the toast is posted, then touches
                                // are let through again.
                                delay(50L)
                                blockTouch = false
                            }
                        },
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 48.dp),
                        enabled = enable,
                        contentPadding = contentPadding
                    ) {
                        Text(text = "绑定")
                    }
                }
            }
            // Step one is composed only while isPage2 is false, so its typed number is still
            // remembered but leaves the screen as soon as the check passes.
            if (!isPage2) {
                Column(
                    modifier = Modifier.padding(
                        horizontal = horizontalPadding, vertical = 24.dp
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "请输入原手机号",
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("通过安全环境检测后可以换绑", style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(40.dp))
                    Card(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        shape = RoundedCornerShape(28.dp)
                    ) {
                        TextField(
                            value = phoneNumber,
                            onValueChange = {
                                phoneNumber = it
                            },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = MaterialTheme.typography.bodyMedium,
                            placeholder = {
                                Text(text = "输入手机号")
                            },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Phone,
                                imeAction = ImeAction.Done
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                errorContainerColor = Color.Transparent,
                                disabledContainerColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent
                            )
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    val contentPadding = PaddingValues(vertical = 12.dp)
                    // Any non-empty input enables the button; length and format are checked only
                    // by the exact comparison on click.
                    val enable = phoneNumber.isNotEmpty()
                    Button(
                        onClick = {
                            when(phoneNumber){
                                oldPhoneNumber -> isPage2 = true
                                else -> {
                                    // isSuccessful is left unchanged here, and in change mode
                                    // nothing else sets it before this, so this toast does not
                                    // call onSuccess.
                                    toastMessage="原手机号输入错误"
                                    showToast=true
                                }
                            }

                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 48.dp)
                            .padding(horizontal = 16.dp),
                        enabled = enable,
                        contentPadding = contentPadding
                    ) {
                        Text(text = "下一步")
                    }
                }
            }
        }
        // The toast sits centred over the whole screen, 32 dp down from the top, and is drawn
        // above the column because it comes after it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 32.dp)
        ) {
            AnimatedVisibility(
                visible = showToast,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(animationSpec = keyframes {
                    durationMillis = 100
                }),
                exit = fadeOut(
                    animationSpec = keyframes {
                        durationMillis = 100
                    }
                )
            ) {
                // Both fades last 100 ms, so a toast is visible about 1.5 s plus the fade time.
                toastView(isSuccessful, toastMessage)
            }
        }
        // Drawn last, so it sits above both the column and the toast and catches every tap while a
        // bind request runs.
        if (blockTouch) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // The loop consumes each event until the Box leaves composition when
                        // blockTouch turns false, which cancels the pointerInput coroutine.
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    }, contentAlignment = Alignment.TopStart
            ) {
                // The spinner card is centred in the overlay and uses the toast background color
                // so it matches the toast style.
                Card(
                    modifier = Modifier.align(Alignment.Center),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = toastBackgroundColor)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(24.dp)
                            .size(36.dp)
                            .align(Alignment.CenterHorizontally),
                        color = Color.White
                    )
                }
            }

        }
        // Keyed on showToast, so it restarts only when the flag changes; setting it to true while
        // a toast is already showing does not extend the 1500 ms.
        LaunchedEffect(showToast) {
            if (!showToast) return@LaunchedEffect
            delay(1500L)
            showToast = false
            // isSuccessful is read after the delay, so onSuccess runs only if the toast now hiding
            // was a success, that is after a SUCCESS bind result.
            if (isSuccessful) onSuccess()
        }
    }
}
