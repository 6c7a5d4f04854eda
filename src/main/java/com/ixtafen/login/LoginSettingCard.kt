/*
 * Shows a white confirmation card that either offers to change the bound phone number or asks the
 * user to confirm unbinding another login platform, depending on which platform is pending in
 * pendingUnBindPlatform. Cancel and confirm both reset that pending value to OTHER. Confirm either
 * hands control to onChangePhoneClick for the phone case, or sets blockTouch and runs
 * UnbindPlatformRoutine in the given coroutine scope for the other platforms.
 */
package com.ixtafen.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every state holder is owned by the caller: the card only reads and writes their values, so the
 * caller decides what OTHER and blockTouch mean for visibility and input.
 */
@Composable
private fun LoginSettingCard(
    phoneNumber: String,
    pendingUnBindPlatform: MutableState<LoginPlatform>,
    onChangePhoneClick: () -> Unit,
    scope: CoroutineScope,
    blockTouch: MutableState<Boolean>,
    unbind: suspend (LoginPlatform) -> Boolean,
    isWechatBound: MutableState<Boolean>,
    isQQBound: MutableState<Boolean>,
    isAppleBound: MutableState<Boolean>,
) {
    Card(
        modifier = Modifier.padding(top = 12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            // Only PHONE selects the change-binding texts; every other platform gets the generic
            // unbind confirmation.
            val isChange = pendingUnBindPlatform.value == LoginPlatform.PHONE
            val title = if (isChange) {
                "更换绑定的${pendingUnBindPlatform.value.descrpt}？"
            } else {
                "确定解绑？"
            }
            // Masks the middle digits of the bound phone number
            val hideStart = phoneNumber.substring(0, 3)
            // Both substrings run even when the phone number is not shown, so phoneNumber needs at
            // least four characters or substring throws; for example, 13812345678 gives 138 and
            // 5678, shown as 138****5678.
            val hideEnd = phoneNumber.substring(phoneNumber.length - 4)
            val subTitle = if (isChange) {
                "当前绑定的${pendingUnBindPlatform.value.descrpt}为\n$hideStart****$hideEnd"
            } else {
                "解绑后将无法继续使用它登陆账号"
            }
            Text(text = title, style = MaterialTheme.typography.bodyLarge)
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = subTitle,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            DividerWithPadding(withPadding = true)
            val padding = 6.dp
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = {
                        pendingUnBindPlatform.value = LoginPlatform.OTHER
                    },
                    modifier = Modifier
                        .weight(0.5f)
                        .padding(vertical = padding),
                ) {
                    Text(text = "取消")
                }
                // A 1dp by 60dp bar between the two buttons, which split the row evenly through
                // their 0.5 weights.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(60.dp)
                        .background(DividerDefaults.color),
                )
                TextButton(
                    onClick = {
                        val curPlatform = pendingUnBindPlatform.value
                        pendingUnBindPlatform.value = LoginPlatform.OTHER
                        if (curPlatform == LoginPlatform.PHONE) {
                            // The phone case leaves blockTouch untouched and launches nothing.
                            onChangePhoneClick()
                            return@TextButton
                        }
                        blockTouch.value = true
                        scope.launch {
                            // The routine object gets the unbind function, the chosen platform,
                            // the three bound flags and blockTouch, and is invoked at once with
                            // (); blockTouch is set true beforehand on the UI side.
                            UnbindPlatformRoutine(
                                unbind,
                                curPlatform,
                                isWechatBound,
                                isQQBound,
                                isAppleBound,
                                blockTouch,
                            )()
                        }
                    },
                    modifier = Modifier
                        .weight(0.5f)
                        .padding(vertical = padding),
                ) {
                    Text(text = "确定")
                }
            }
        }
    }
}
