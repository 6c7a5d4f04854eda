/*
 * Drives app login for a ComponentActivity: it first tries a one-tap YJDLAuth login, and if that
 * fails it falls back to a login screen whose QQ or WeChat buttons route through handleLogin.
 * Compose UI is hosted in full-size ComposeViews added over the activity's content: one reused
 * dialog container plus a stack of fullscreen containers, each optionally paired with a back-press
 * callback. The caller's answer flows through pendingCallback, which showLoginOther sets, while
 * showLoginSuccessToast decides whether a success toast follows a QQ or WeChat login. QQ results
 * arrive only if the activity forwards them to handleActivityResult.
 */
package com.ixtafen.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/**
 * The init block registers this instance with each of the three auth SDKs, using the given
 * activity and its matching app id.
 */
class LoginManager(
    private val activity: ComponentActivity,
    appId: String,
    appSecret: String,
    yjdlAppId: String,
    wxAppId: String,
    qqAppId: String,
    private val policyUrl: String? = null,
    private val termsUrl: String? = null
) : BaseLoginManager(appId, appSecret), LoginProvider {

    /**
     * Created lazily by showDialogContent and set back to null only after hideLogin has removed it
     * on the UI thread, so the next dialog gets a fresh view.
     */
    private var dialogContainer: ComposeView? = null
    private var showLoginSuccessToast: Boolean = false
    private var pendingCallback: ((Boolean) -> Unit)? = null
    /**
     * Used as a stack: pushFullscreenContent appends and popFullscreenContent removes the last, so
     * the newest screen is torn down first.
     */
    private var fullscreenContainers =  mutableListOf<ComposeView>()
    /**
     * Keyed by container so that popping a screen unregisters exactly the back callback added with
     * it; screens pushed without onBackPress have no entry.
     */
    private var backPressMap = mutableMapOf<View, OnBackPressedCallback>()

    init {
        YJDLAuth.init(activity, yjdlAppId, this)
        QQAuth.init(activity, qqAppId, this)
        WXAuth.init(activity, wxAppId, this)
    }

    private fun createContainer(): ComposeView = ComposeView(activity).also {
        activity.addContentView(it, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    override fun showDialogContent(content: @Composable () -> Unit) {
        // Reusing the existing container means repeated calls replace the content instead of
        // stacking views, and bringToFront lifts it above any fullscreen containers added since.
        dialogContainer = dialogContainer ?: createContainer()
        dialogContainer?.bringToFront()
        dialogContainer?.setContent(content)
    }

    override fun hideLogin() {
        dialogContainer?.let {
            removeView(it) {
                dialogContainer = null
            }
        }

    }

    /**
     * doneAction runs after the removal on the UI thread, even when view is null, so hideLogin
     * clears its field only once the view is gone.
     */
    private fun removeView(view: View?, doneAction: () -> Unit = {}) {
        activity.runOnUiThread {
            if (view != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            doneAction()
        }
    }

    override fun pushFullscreenContent(onBackPress: (() -> Unit)?, content: @Composable () -> Unit) {
        val container = createContainer()
        container.bringToFront()
        container.setContent(content)
        fullscreenContainers.add(container)
        if (onBackPress != null) {
            // The dispatcher gives back presses to the most recently added enabled callback, so
            // the newest pushed screen handles back first.
            val backPressCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPress()
                }
            }
            activity.onBackPressedDispatcher.addCallback(backPressCallback)
            backPressMap[container] = backPressCallback
        }

    }

    override fun popFullscreenContent() {
        if (fullscreenContainers.isNotEmpty()) {
            val container = fullscreenContainers.removeLast()
            removeView(container)
            // Disabling and removing the callback lets later back presses fall through to earlier
            // screens or to the activity.
            backPressMap.remove(container)?.apply {
                isEnabled = false
                remove()
            }
        }
    }

    /**
     * Only QQ and WeChat need an installed app; every other platform counts as installed, and a
     * missing app also shows the install toast.
     */
    override fun checkInstalled(platform: LoginPlatform): Boolean {
        val result =  when(platform) {
            LoginPlatform.QQ -> QQAuth.checkInstalled(activity)
            LoginPlatform.WECHAT -> WXAuth.checkInstalled(activity)
            else -> true
        }
        if (!result) {
            showInstallToast(platform)
        }
        return result
    }


    fun showLogin(callback: (Boolean) -> Unit) {
        showLogin(
            onPolicyClick = { openUrl(policyUrl) },
            onTermsClick = { openUrl(termsUrl) },
            callback
        )
    }

    fun showLogin(
        onPolicyClick: () -> Unit,
        onTermsClick: () -> Unit,
        callback: (Boolean) -> Unit
    ) {
        // When a session already exists, the method answers true without showing any UI.
        if (isLogin()) {
            log("already login")
            callback(true)
            return
        }
        YJDLAuth.launch(activity) {
            if (it == LoginResult.SUCCESS) {
                activity.runOnUiThread {
                    YJDLAuth.dismiss()
                    showSuccessful()
                    callback(true)
                }
            } else {
                // Any result other than SUCCESS leads to the fallback login screen.
                activity.runOnUiThread { showLoginOther(onPolicyClick, onTermsClick, callback) }
            }
        }
    }

    private fun openUrl(url: String?) {
        // Null or empty URLs are ignored, and the intent starts only if some activity resolves it,
        // so a missing browser does nothing.
        if (!url.isNullOrEmpty()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
                if (it.resolveActivity(activity.packageManager) != null) activity.startActivity(it)
            }
        }
    }

    private fun showLoginOther(
        onPolicyClick: () -> Unit,
        onTermsClick: () -> Unit,
        callback: (Boolean) -> Unit
    ) {
        // Both values must be set before the screen shows, because handleLogin reads them when a
        // platform login finishes.
        showLoginSuccessToast = true
        pendingCallback = callback
        showLoginInternal(
            onAuthClick = ::handleLogin,
            onBackClick = { hideLogin(); pendingCallback = null; callback(false) },
            onSuccess = { showSuccessful(); pendingCallback = null; callback(true) },
            onPolicyClick = onPolicyClick,
            onTermsClick = onTermsClick
        )
    }

    /**
     * Logins started from settings show no success toast, and this method sets no pendingCallback.
     */
    fun showSetting(): Boolean {
        showLoginSuccessToast = false
        return showSettingInternal(::handleLogin)
    }

    fun handleLogin(platform: LoginPlatform) {
        // On success the dialog hides, the caller gets true and pendingCallback is cleared. On
        // failure only a toast shows and pendingCallback stays, so the user can try another
        // platform. Both paths then report the outcome through fireAndClearPendingAuthCallback.
        val loginCallback: (result: LoginResult) -> Unit = { result ->
            val success = result == LoginResult.SUCCESS
            if (success) {
                hideLogin()
                if (showLoginSuccessToast) {
                    showSuccessful()
                }
                pendingCallback?.invoke(true)
                pendingCallback = null
            } else {
                showFailed(result)
            }
            fireAndClearPendingAuthCallback(success)
        }

        // Platforms other than QQ and WeChat do nothing here, and no callback fires for them.
        when (platform) {
            LoginPlatform.QQ -> {
                if (QQAuth.checkInstalled(activity)) {
                    QQAuth.launch(activity, loginCallback)
                } else {
                    showInstallToast (platform)
                    fireAndClearPendingAuthCallback(false)
                }
            }

            LoginPlatform.WECHAT -> {
                if (WXAuth.checkInstalled(activity)) {
                    WXAuth.launch(loginCallback)
                } else {
                    showInstallToast (platform)
                    fireAndClearPendingAuthCallback(false)
                }
            }

            else -> {}
        }
    }

    private fun showInstallToast(platform: LoginPlatform) {
        if (platform == LoginPlatform.QQ) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).show()
            }
        } else if (platform == LoginPlatform.WECHAT) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showSuccessful() {
        activity.runOnUiThread {
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showFailed(result: LoginResult) {
        activity.runOnUiThread {
            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * Only QQ consumes activity results here; the returned Boolean is whatever QQAuth reports.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean  =
        QQAuth.handleActivityResult(requestCode, resultCode, data)
}
