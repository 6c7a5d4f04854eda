/*
 * Shows the page for changing the account's phone number: a title and body text, a card for the
 * new number, a card for the SMS code with a red error line, and a submit button. Every piece of
 * state is a constructor parameter owned by the caller, such as MutableState, MutableIntState or
 * Ref objects, so it outlives each recomposition of invoke. Text typed into the child fields goes
 * into newPhoneNumber and verifyCode. A LaunchedEffect runs countDown on timeLeft. The button is
 * enabled by isDoneEnable, and its click hands changePhone and the shared state objects to
 * changePhoneAndReport in the caller's scope.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 修改手机号的页面内容
 */
internal class LoginSafeCheckContent(
    private val horizontalPadding: MutableState<Dp>,
    private val page2Title: String,
    private val page2Body: String,
    private val isPortrait: MutableState<Boolean>,
    private val hasFocusPhone: MutableState<Boolean>,
    private val newPhoneNumber: MutableState<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val hasFocusSMS: MutableState<Boolean>,
    private val verifyCode:  MutableState<String>,
    private val oldPhoneNumber: String,
    private val toastMessage: Ref.ObjectRef<String>,
    private val onSmsClick: (String) -> Unit,
    private val showToast: MutableState<Boolean>,
    private val timeLeft: MutableIntState,
    private val smsErrorMessage: MutableState<String>,
    private val isDoneEnable: State<Boolean>,
    private val scope: CoroutineScope,
    private val blockTouch: MutableState<Boolean>,
    private val changePhone: suspend (String, String) -> LoginResult,
    private val isSuccessful: Ref.BooleanRef,
) {
    /**
     * An operator invoke lets callers use an instance like a composable function, for example
     * content(animatedVisibilityScope), while the state stays in the constructor.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // verticalScroll keeps the form reachable when it is taller than the space it gets. Both
        // side margins read horizontalPadding.value, so changing that state redraws the page with
        // new margins.
        Column(
            modifier = Modifier
                .padding(start = horizontalPadding.value, top = 22.dp, end = horizontalPadding.value)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title and body come in as plain Strings, not state, so changing them needs a new
            // instance of this class.
            Text(
                text = page2Title,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = page2Body,
                style = MaterialTheme.typography.bodyMedium,
            )

            // The gap is 40dp in portrait and 12dp otherwise. The smaller gap keeps the input
            // cards higher up when the screen is wider than it is tall.
            Spacer(modifier = Modifier.height(if (isPortrait.value) 40.dp else 12.dp))

            // The border depends on focus. When hasFocusPhone is true the card gets a 2dp stroke
            // in the secondary colour, and when it is false border is null, so no border is drawn.
            // The card and PhoneInputField share the same hasFocusPhone object.
            Card(
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 0.dp),
                shape = RoundedCornerShape(28.dp),
                border = hasFocusPhone.value.let { if (it) BorderStroke(2.dp, MaterialTheme.colorScheme.secondary) else null }
            ) {
                //输入手机
                PhoneInputField(
                    phoneNumber = newPhoneNumber,
                    hasFocus = hasFocusPhone,
                    keyboardController = keyboardController,
                    focusManager = focusManager
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            //短信验证码
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This uses the same focus rule as the phone card, keyed on hasFocusSMS, which is
                // also handed to CodeInputField.
                Card(
                    modifier = Modifier
                        .padding(horizontal = 6.dp, vertical = 0.dp),
                    shape = RoundedCornerShape(28.dp),
                    border = hasFocusSMS.value.let { if (it) BorderStroke(2.dp, MaterialTheme.colorScheme.secondary) else null }
                ) {
                    // The code field gets both the old number and the new one typed here. It
                    // shares the toastMessage Ref and showToast with the submit path, so both
                    // write the same toast state.
                    CodeInputField(
                        code = verifyCode,
                        hasFocusSMS = hasFocusSMS,
                        keyboardController = keyboardController,
                        focusManager = focusManager,
                        phoneNumber = oldPhoneNumber,
                        toastMessage = toastMessage,
                        onSmsClick = onSmsClick,
                        newPhoneNumber = newPhoneNumber,
                        showToast = showToast,
                        timeLeft = timeLeft
                    )
                }

                Spacer(modifier = Modifier.height(2.dp))

                // This shows whatever smsErrorMessage currently holds, in red under the code card.
                // This composable only reads the value and never sets it.
                Text(
                    text = smsErrorMessage.value,
                    modifier = Modifier.padding(start = 16.dp),
                    color = Color.Red,
                    style = MaterialTheme.typography.labelSmall,
                )

                // The effect is keyed on the int value, so every change to timeLeft cancels the
                // running effect and starts a new one. That includes changes made by countDown
                // itself. Unlike the submit coroutine, this effect is cancelled when the section
                // leaves composition.
                LaunchedEffect(key1 = timeLeft.intValue) {
                    // countDown is given the MutableIntState object rather than its current int,
                    // so it can read and write the live value.
                    countDown(timeLeft)
                }
            }

            // A zero-height spacer adds no gap, so the button sits directly under the error line.
            Spacer(modifier = Modifier.height(0.dp))

            // blockTouch is raised and the keyboard hidden synchronously, before the coroutine
            // starts, so the screen is already blocked when changePhoneAndReport begins suspending.
            // blockTouch is passed on with the other state the submit needs. The coroutine runs in
            // the caller's scope, so leaving this composition does not cancel it.
            Button(
                onClick = {
                    blockTouch.value = true
                    keyboardController?.hide()
                    scope.launch {
                        // Arguments are passed by position, so their order must match the
                        // parameters of changePhoneAndReport. newPhoneNumber and verifyCode are
                        // passed as state objects, so their text is read when that function reads
                        // them, not at the moment of the click.
                        changePhoneAndReport(
                            changePhone,
                            toastMessage,
                            isSuccessful,
                            newPhoneNumber,
                            verifyCode,
                            showToast,
                            blockTouch
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 48.dp)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                enabled = isDoneEnable.value,
                contentPadding = PaddingValues(vertical = 12.dp),
            ) {

            }
        }
    }
}
