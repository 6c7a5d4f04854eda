/*
 * Shows a phone-number and SMS-code login panel inside a full-width Compose dialog. LoginOther
 * creates all screen state as remembered holders and passes them to LoginOtherDialog. The dialog
 * reads the available space from BoxWithConstraints, sizes a card, and hands that state and the
 * callbacks to LoginCard. Above the card it layers an animated toast driven by showToast and,
 * while blockTouch is true, a loading overlay with its own pointer handler. The MutableState
 * objects are shared, so a write made by any child is seen by every reader.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.shape.RoundedCornerShape
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.delay

/**
 * Lays out the dialog from the constraints in scope; the state parameters are holders created by
 * LoginOther, so writes made by LoginCard reach the toast and overlay composed here.
 */
@Composable
fun LoginOtherDialog(
    scope: BoxWithConstraintsScope,
    isPortrait: MutableState<Boolean>,
    closeable: Boolean,
    onBackClick: () -> Unit,
    hasFocusPhone: MutableState<Boolean>,
    hasFocusSMS: MutableState<Boolean>,
    phoneNumber: MutableState<String>,
    verifyCode: MutableState<String>,
    onSmsClick: (String) -> Unit,
    toastMessage: Ref.ObjectRef<String>,
    timeLeft: MutableIntState,
    showToast: MutableState<Boolean>,
    smsButtonMessage: MutableState<String>,
    isLoginEnable: State<Boolean>,
    coroutineScope: CoroutineScope,
    isAgreed: MutableState<Boolean>,
    blockTouch: MutableState<Boolean>,
    smsErrorMessage: MutableState<String>,
    login: suspend (String, String) -> LoginResult,
    onSuccess: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivatePolicyClick: () -> Unit,
    onAuthLoginClick: (LoginPlatform) -> Unit,
    ) {
    // Recomputed on every composition; a square area, with equal width and height, counts as
    // landscape.
    isPortrait.value = scope.maxWidth < scope.maxHeight

    // Back press dismisses through onBackClick while taps outside do not, and the platform default
    // width is turned off so the width computed below applies.
    Dialog(
        onDismissRequest = {
            onBackClick()
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        val softwareKeyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current

        // 弹窗尺寸不超过可用空间
        val maxSafeWidth = 600.dp

        // Portrait asks for 520dp and landscape for 380dp, capped by the available height; for
        // example, landscape with 300dp available gives 300dp, which is under 360dp, so scale
        // becomes 0.45.
        val height = (if (isPortrait.value) 520.dp else 380.dp).coerceAtMost(scope.maxHeight)
        // For example, a 400dp-wide area gives 400dp, and any area 600dp or wider gives 600dp.
        val width = maxSafeWidth.coerceAtMost(scope.maxWidth)
        val scale = if (height < 360.dp) 0.45f else 1f
        Card(
            modifier = with(scope) {
                // The padding comes after the fixed size, so the visible card is 48dp smaller than
                // width and height in each direction, for example 352dp wide when width is 400dp.
                Modifier.width(width).height(height)
                    .align(Alignment.Center)
            }.padding(24.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White,
            )
        ) {
            // Receives the computed scale and every shared state and callback.
            LoginCard(
                scale = scale,
                closeable, softwareKeyboardController, focusManager = focusManager, onBackClick, hasFocusPhone, hasFocusSMS, isPortrait,
                phoneNumber, verifyCode, onSmsClick, toastMessage, timeLeft, showToast, smsButtonMessage, isLoginEnable, coroutineScope, isAgreed,
                blockTouch, smsErrorMessage, login, onSuccess, onTermsClick, onPrivatePolicyClick, onAuthLoginClick
            )
        }

        // 将这些放置在Card之外，但在Dialog内部
        Box(
            modifier = Modifier.width(width).padding(top = 32.dp).height(height),
            contentAlignment = Alignment.TopStart
        ) {
            // 在Box内添加Toast提示
            AnimatedVisibility(
                visible = showToast.value,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(
                    initialAlpha = 0.0f,
                    animationSpec = keyframes {
                        // No keyframes are listed, so both fades only set a 100 ms duration
                        // between fully transparent and visible.
                        durationMillis = 100
                    }
                ),
                exit = fadeOut(
                    targetAlpha = 0.0f,
                    animationSpec = keyframes {
                        durationMillis = 100
                    }
                )
            ) {
                LoginToastCard(toastMessage)
            }
        }

        // 添加遮罩层，拦截用户点击
        if (blockTouch.value) {
            // Drawn after the card and toast so it sits over them while blockTouch is true; the
            // pointerInput block is keyed on Unit, so it is installed once for as long as the
            // overlay stays composed.
            Box(
                modifier = Modifier.width(width).height(height)
                    .pointerInput(Unit) { loginOtherPointerInput() },
                contentAlignment = Alignment.TopStart
            ) {
                Card(
                    modifier = Modifier.align(Alignment.Center),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = toastBackgroundColor,
                    )
                ) {
                    // 显示加载中
                   CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(24.dp))
                }
            }
        }

        // Restarts whenever showToast changes, which cancels any earlier run of
        // loginOtherHideToast still in progress.
        LaunchedEffect(showToast.value) {
            loginOtherHideToast(showToast)
        }
    }
}

/**
 * Holds all dialog state; the default login suspends for 1200 ms and then returns
 * debugLoginResults.next().
 */
@Composable
fun LoginOther(
    closeable: Boolean = true,
    onBackClick: () -> Unit = {},
    onSmsClick: (phone: String) -> Unit = {},
    login: suspend (phone: String, sms: String) -> LoginResult = { _, _ ->
        delay(1200)
        debugLoginResults.next()
    },
    onSuccess: () -> Unit = {},
    onPrivatePolicyClick: () -> Unit = {},
    onTermsClick: () -> Unit = {},
    onAuthLoginClick: (platform: LoginPlatform) -> Unit = {},
) {
    // Agreement starts checked, and this state is owned here and passed down as MutableState so
    // LoginOtherDialog can write it. Plain remember loses it on configuration change.
    val isAgreed = remember {
        mutableStateOf<Boolean>(true)
    }

    val showToast = remember { mutableStateOf<Boolean>(false) }
    val blockTouch = remember { mutableStateOf<Boolean>(false) }
    val hasFocusPhone = remember { mutableStateOf<Boolean>(false) }
    val hasFocusSMS = remember { mutableStateOf<Boolean>(false) }
    val smsErrorMessage = remember { mutableStateOf<String>("") }
    val smsButtonMessage = remember { mutableStateOf<String>("获取") }
    val phoneNumber = remember { mutableStateOf<String>("") }
    val verifyCode = remember { mutableStateOf<String>("") }
    // True only while both the phone number and the code are non-empty; derivedStateOf notifies
    // readers only when that result flips, not on every keystroke.
    val isLoginEnable = remember { derivedStateOf { phoneNumber.value.isNotEmpty() && verifyCode.value.isNotEmpty() } }
    // Starts at 0.
    val timeLeft = remember { mutableIntStateOf(0) }
    // Starts true and is overwritten from the real constraints on the first composition of
    // LoginOtherDialog.
    val isPortrait = remember { mutableStateOf(true) }
    // Cancelled when LoginOther leaves composition, which also cancels any coroutine launched
    // through it.
    val scope = rememberCoroutineScope()
    // A plain holder, not Compose state: writing element triggers no recomposition, so a new
    // message shows only when something else, such as showToast, recomposes its reader.
    val toastMessage = remember { Ref.ObjectRef<String>().apply { element = "" } }

    MainTheme {
        // Supplies the maximum width and height that LoginOtherDialog reads through its scope
        // parameter.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
            content = {
                LoginOtherDialog(
                    scope = this,
                    onBackClick = onBackClick,
                    isPortrait = isPortrait,
                    closeable = closeable,
                    hasFocusPhone = hasFocusPhone,
                    hasFocusSMS = hasFocusSMS,
                    phoneNumber = phoneNumber,
                    verifyCode = verifyCode,
                    onSmsClick = onSmsClick,
                    toastMessage = toastMessage,
                    timeLeft = timeLeft,
                    showToast = showToast,
                    smsButtonMessage = smsButtonMessage,
                    isLoginEnable = isLoginEnable,
                    coroutineScope = scope,
                    isAgreed = isAgreed,
                    blockTouch = blockTouch,
                    smsErrorMessage = smsErrorMessage,
                    login = login,
                    onSuccess = onSuccess,
                    onTermsClick = onTermsClick,
                    onPrivatePolicyClick = onPrivatePolicyClick,
                    onAuthLoginClick = onAuthLoginClick,
                )
            },
        )
    }
}
