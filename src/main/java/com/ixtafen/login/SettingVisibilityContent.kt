/*
 * Renders the phone safety-check settings screen and wires its callbacks to shared Compose state
 * and the manager. Going back and succeeding both reload the phone number from getPhone and close
 * the screen by setting showSetting to false. Success also rebuilds the bound-platform list from
 * the manager's current user state. SMS requests run on the IO dispatcher in the manager's scope,
 * with the manager's exception handler.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixtafen.login.api.IxtafenApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SettingVisibilityContent(
    private val getPhone: () -> String,
    private val manager: BaseLoginManager,
    private val phoneNumber: MutableState<String>,
    private val showSetting: MutableState<Boolean>,
    private val bindPlatforms: MutableState<List<LoginPlatform>>
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        LoginSafeCheck(
            oldPhoneNumber = phoneNumber.value,
            onBackClick = remember(getPhone) {
                {
                    // Restores the number from getPhone, so edits made on this screen are dropped.
                    phoneNumber.value = getPhone()
                    showSetting.value = false
                }
            },
            onSmsClick = { phone ->
                manager.scope.launch(Dispatchers.IO + manager.coroutineExceptionHandler) {
                    // Waits with an argument of 50 (5 * 10); a code is requested only when this
                    // returns true.
                    if (manager.waitTokenFetched(5 * 10)) {
                        IxtafenApi.getVerifyCode(phone, manager.token)
                    }
                }
            },
            onSuccess = {
                phoneNumber.value = getPhone()
                bindPlatforms.value = bindStateToList(manager.userData?.user?.state)
                showSetting.value = false
            },
            changePhone = manager::changePhone
        )
    }
}
