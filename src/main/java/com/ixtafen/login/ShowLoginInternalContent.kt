/*
 * Builds the always-closeable login dialog from the manager and the caller's callbacks. Sending an
 * SMS launches a request on the manager's scope, using IO and the manager's exception handler.
 * Signing in goes through the manager's login method. On success the manager hides the login
 * before the caller's callback runs.
 */
package com.ixtafen.login

import androidx.compose.runtime.Composable
import com.ixtafen.login.api.IxtafenApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class ShowLoginInternalContent(
    private val onBackClick: () -> Unit,
    private val manager: BaseLoginManager,
    private val onPolicyClick: () -> Unit,
    private val onTermsClick: () -> Unit,
    private val onAuthClick: (platform: LoginPlatform) -> Unit,
    private val onSuccess: () -> Unit
) {
    /**
     * The dialog is always closeable; on success the login is hidden before the
     * caller's own callback runs.
     */
    @Composable
    operator fun invoke() = LoginOther(
        closeable = true,
        onBackClick = onBackClick,
        onSmsClick = { phone ->
            manager.scope.launch(Dispatchers.IO + manager.coroutineExceptionHandler) {
                // Same wait of 50 as the settings screen; nothing is sent unless it reports true.
                if (manager.waitTokenFetched(5 * 10)) {
                    IxtafenApi.getVerifyCode(phone, manager.token)
                }
            }
        },
        login = manager::login,
        onSuccess = {
            manager.hideLogin()
            onSuccess()
        },
        onPrivatePolicyClick = onPolicyClick,
        onTermsClick = onTermsClick,
        onAuthLoginClick = onAuthClick
    )
}

/**
 * Creates a new wrapper around this manager and invokes it at once. The wrapper holds only the
 * passed callbacks, so each composition builds a fresh one.
 */
@Composable
internal fun BaseLoginManager.LoginContent(
    onBackClick: () -> Unit,
    onPolicyClick: () -> Unit,
    onTermsClick: () -> Unit,
    onAuthClick: (LoginPlatform) -> Unit,
    onSuccess: () -> Unit
) = ShowLoginInternalContent(onBackClick, this, onPolicyClick, onTermsClick, onAuthClick, onSuccess)()
