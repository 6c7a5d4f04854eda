/*
 * Builds the shared pieces of the login screens in Compose. Most take caller-owned MutableState
 * values and write back into them. PhoneVerifyCode takes plain values with change callbacks
 * instead and adapts them through CallbackState, so the same field composables serve both styles.
 * Resend countdowns run in a LaunchedEffect keyed on the remaining seconds. Login work is launched
 * in a caller-supplied scope after blockTouch is raised.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** A MutableState over a value and a change callback owned by the caller. */
internal class CallbackState<T>(private val read: () -> T, private val write: (T) -> Unit) : MutableState<T> {
    /**
     * Holds no value of its own: reads call read and writes call write. A read lambda that
     * captures a parameter keeps returning the old value until the caller recomposes with the new
     * one.
     */
    override var value: T
        get() = read()
        set(v) = write(v)
    override fun component1(): T = value
    /**
     * Destructuring yields the caller's own write callback, not a setter that goes through value.
     */
    override fun component2(): (T) -> Unit = write
}

/**
 * Fixed texts for the phone screens; hintPhoneNumber equals the phone placeholder text in the
 * composable singletons.
 */
object StringRes {
    const val hintPhoneNumber = "请输入手机号"
    const val switchPhoneNumberText = "换绑新手机之后，可以用新的手机号及当前密码登录"
}

/**
 * Builds LoginPhoneField with 280f and invokes it in this ColumnScope, the same call LoginCard
 * makes inline.
 */
@Composable
internal fun ColumnScope.PhoneInputField(
    phoneNumber: MutableState<String>,
    hasFocus: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
) = with(LoginPhoneField(280f, keyboardController, phoneNumber, hasFocus, focusManager)) { invoke() }

/**
 * Phone field and code field with its "get" button; the resend countdown starts at enableDuration
 * and each request sets it to 60 s. The toast text of the code field goes to showToast.
 */
@Composable
fun PhoneVerifyCode(
    phoneNumber: String,
    onPhoneNumberChanged: (String) -> Unit,
    focusPhoneNumber: Boolean,
    onFocusPhoneNumberChanged: (Boolean) -> Unit,
    onVerifyCodeDone: () -> Unit,
    verifyCode: String,
    onVerifyCodeChanged: (String) -> Unit,
    focusVerifyCode: Boolean,
    onFocusVerifyCodeChanged: (Boolean) -> Unit,
    onAction: () -> Unit,
    showToast: (String) -> Unit,
    actionText: String,
    enableDuration: Int,
    smsStatus: String,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // remember keeps the countdown across recompositions; enableDuration is read only on first
    // composition, so a later value does not reset it.
    val timeLeft = remember { mutableIntStateOf(enableDuration) }
    // A plain Ref, not Compose state, so writing element triggers no recomposition. It is handed
    // to CodeInputField and read by the toast callback below.
    val toastMessage = remember { Ref.ObjectRef<String>().apply { element = "" } }
    // Rebuilt each composition around the current phoneNumber, and one instance is given to both
    // fields.
    val phone = CallbackState({ phoneNumber }, onPhoneNumberChanged)
    val focusColor = MaterialTheme.colorScheme.secondary
    // A focused field gets a 2dp border in the theme's secondary colour; null means no border.
    val border = { focused: Boolean -> if (focused) BorderStroke(2.dp, focusColor) else null }
    Column {
        Card(Modifier.padding(horizontal = 6.dp), shape = RoundedCornerShape(28.dp), border = border(focusPhoneNumber)) {
            PhoneInputField(phone, CallbackState({ focusPhoneNumber }, onFocusPhoneNumberChanged), keyboardController, focusManager)
        }
        Spacer(Modifier.height(12.dp))
        Card(Modifier.padding(horizontal = 6.dp), shape = RoundedCornerShape(28.dp), border = border(focusVerifyCode)) {
            // The toast state passed last but one always reads false. Writing true forwards the
            // current Ref text to showToast instead of storing a flag, and false writes are
            // dropped. For example, element "x" followed by a true write calls showToast("x").
            CodeInputField(
                CallbackState({ verifyCode }, onVerifyCodeChanged), CallbackState({ focusVerifyCode }, onFocusVerifyCodeChanged),
                keyboardController, focusManager, "", toastMessage, { onAction() }, phone,
                CallbackState({ false }) { if (it) showToast(toastMessage.element) }, timeLeft
            )
        }
        Spacer(Modifier.height(2.dp))
        Text(smsStatus, Modifier.padding(start = 16.dp), color = Color.Red, style = MaterialTheme.typography.labelSmall)
    }
    // Keyed on the current seconds, so every change to timeLeft cancels the running countDown and
    // starts a new one with the same state.
    LaunchedEffect(timeLeft.intValue) { countDown(timeLeft) }
}

/** The SMS login form inside LoginOtherDialog's card. */
@Composable
internal fun ColumnScope.LoginCard(
    scale: Float,
    closeable: Boolean,
    softwareKeyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    onBackClick: () -> Unit,
    hasFocusPhone: MutableState<Boolean>,
    hasFocusSMS: MutableState<Boolean>,
    isPortrait: MutableState<Boolean>,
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
    // Every way to log in needs the agreement checked first.
    val ifAgreed = { action: () -> Unit ->
        if (isAgreed.value) action() else {
            // The text goes into the shared Ref before the flag is raised, so the toast has the
            // new prompt when it shows.
            toastMessage.element = "请先阅读并勾选协议"
            showToast.value = true
        }
    }
    // Portrait uses 16dp gaps and landscape 8dp, so the half gaps around the code row are 8dp or
    // 4dp.
    val gap = if (isPortrait.value) 16.dp else 8.dp
    // scale changes only how the form is drawn, not its measured size, so surrounding layout is
    // unaffected.
    Column(Modifier.fillMaxSize().scale(scale).padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.fillMaxWidth()) {
            if (closeable) IconButton(onClick = onBackClick, Modifier.align(Alignment.CenterStart)) { ComposableSingletonsLoginOther.backIcon() }
            Text("手机号登录", Modifier.align(Alignment.Center).padding(vertical = 12.dp), style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(gap))
        with(LoginPhoneField(280f, softwareKeyboardController, phoneNumber, hasFocusPhone, focusManager)) { invoke() }
        Spacer(Modifier.height(gap / 2))
        // SmsLoginColumn returns a function of ColumnScope, invoked with this so the code row lays
        // out in this Column.
        SmsLoginColumn(280.dp, softwareKeyboardController, verifyCode, hasFocusSMS, focusManager, onSmsClick, toastMessage,
            phoneNumber, timeLeft, showToast, smsButtonMessage)(this)
        // The login button clears this before each attempt, so an earlier error goes away when a
        // new attempt starts.
        Text(smsErrorMessage.value, color = Color.Red, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(gap / 2))
        Button(
            onClick = {
                ifAgreed {
                    // blockTouch is raised before the coroutine launches, and nothing here clears
                    // it; smsLoginAttempt receives it together with the error and toast state.
                    blockTouch.value = true
                    smsErrorMessage.value = ""
                    coroutineScope.launch {
                        smsLoginAttempt(login, toastMessage, softwareKeyboardController, onSuccess, phoneNumber, verifyCode, blockTouch, smsErrorMessage, showToast)
                    }
                }
            },
            modifier = Modifier.defaultMinSize(minWidth = 280.dp),
            enabled = isLoginEnable.value,
            content = ComposableSingletonsLoginOther.loginLabel
        )
        Spacer(Modifier.height(gap))
        // Buttons sit 24dp apart and each goes through ifAgreed; the APPLE button is added only on
        // iOS.
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            IconButton({ ifAgreed { onAuthLoginClick(LoginPlatform.WECHAT) } }) { ComposableSingletonsLoginOther.wechatIcon() }
            IconButton({ ifAgreed { onAuthLoginClick(LoginPlatform.QQ) } }) { ComposableSingletonsLoginOther.qqIcon() }
            if (isIOS()) IconButton({ ifAgreed { onAuthLoginClick(LoginPlatform.APPLE) } }) { ComposableSingletonsLoginOther.appleIcon() }
        }
        Spacer(Modifier.height(gap))
        Row(verticalAlignment = Alignment.Top) {
            // The checkbox writes straight into isAgreed, which ifAgreed reads on every tap.
            CustomCheckbox(isAgreed.value, { isAgreed.value = it }, Modifier.size(16.dp).padding(top = 1.dp))
            Spacer(Modifier.width(4.dp))
            // Agreement passes a key for the tapped link: "tos" opens the terms, and any other key
            // opens the privacy policy.
            Agreement { if (it == "tos") onTermsClick() else onPrivatePolicyClick() }
        }
    }
    // As in PhoneVerifyCode, each change to timeLeft restarts countDown for the new value.
    LaunchedEffect(timeLeft.intValue) { countDown(timeLeft) }
}

/** The toast of LoginSafeCheck; a success shows the done icon before the text. */
@Composable
fun AnimatedVisibilityScope.toastView(isSuccessful: Boolean, toastMessage: String) {
    // The AnimatedVisibilityScope receiver limits this to AnimatedVisibility content; white text
    // sits on the translucent toast colour with 32dp horizontal and 16dp vertical padding.
    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(toastBackgroundColor)) {
        Row(Modifier.padding(32.dp, 16.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isSuccessful) {
                IconDone()
                Spacer(Modifier.width(8.dp))
            }
            Text(toastMessage, color = Color.White)
        }
    }
}

/** A confirmation card: onResult(true) for the confirm button, false for cancel. */
@Composable
fun ConfirmContent(message: String, confirmText: String, cancelText: String, onResult: (Boolean) -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The message has no bottom padding; DividerWithPadding(true) adds the 20dp gap above
            // the buttons.
            Text(
                message, Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp),
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge
            )
            DividerWithPadding(withPadding = true)
            // Two equal-weight buttons split the row in half around a 1dp by 48dp divider box,
            // with cancel first and confirm second.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton({ onResult(false) }, Modifier.weight(0.5f)) { Text(cancelText, color = MaterialTheme.colorScheme.secondary) }
                Box(Modifier.width(1.dp).height(48.dp).background(DividerDefaults.color))
                TextButton({ onResult(true) }, Modifier.weight(0.5f)) { Text(confirmText, color = MaterialTheme.colorScheme.secondary) }
            }
        }
    }
}

/**
 * savedGamesItemList is called again on every composition with the whole saveData list, and its
 * result is applied to this item scope and index.
 */
@Composable
internal fun LazyItemScope.SavedGamesItem(
    index: Int,
    saveData: List<SaveData>,
    scope: CoroutineScope,
    blockTouchState: MutableState<Boolean>,
    pickOneSaveDate: suspend (LoginPlatform) -> Boolean,
    onSuccess: () -> Unit,
    toastMessage: Ref.ObjectRef<String>,
    showToastState: MutableState<Boolean>,
) = savedGamesItemList(saveData, scope, blockTouchState, pickOneSaveDate, onSuccess, toastMessage, showToastState)(this, index)
