package com.ixtafen.login

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

/**
 * Without a login argument, the default waits 1200 ms and then returns debugLoginResults.next(),
 * so the screen runs with no backend.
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
    // loginOtherContent can write it. Plain remember loses it on configuration change.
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
    // Recomputed only when phoneNumber or verifyCode changes, so readers recompose only when the
    // result flips. Both fields must be non-empty: "138" with an empty code gives false.
    val isLoginEnable = remember { derivedStateOf { phoneNumber.value.isNotEmpty() && verifyCode.value.isNotEmpty() } }
    val timeLeft = remember { mutableIntStateOf(0) }
    val isPortrait = remember { mutableStateOf(true) }
    // Coroutines launched from this scope are cancelled when LoginOther leaves composition.
    val scope = rememberCoroutineScope()
    val toastMessage = ""

    MainTheme {
        // With propagateMinConstraints false, children are not forced to the box's minimum size.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
            content = {
                loginOtherContent(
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
                    scope = scope,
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
