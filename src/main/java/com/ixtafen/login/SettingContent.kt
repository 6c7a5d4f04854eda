/*
 * Shows the account settings screen as fullscreen content, where the user can change the phone
 * number and bind or unbind login platforms. SettingContent keeps a one-slot array for the back
 * action, gives resetView a callback that runs whatever that slot holds when called, and invokes a
 * SettingScreen directly with the current composer. The screen's content holds the phone and
 * platform list as state, reads both from getPhone and manager.userData on first composition,
 * draws LoginSetting, and slides the phone-change screen over it. Every recomposition rewrites the
 * slot, so back always follows the overlay's current visibility.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Implements the (Composer, Int) function shape that a composable lambda takes, so an instance can
 * be called like a composable. actionHolder is the slot shared with SettingContent: it is written
 * here and read by that function's reset callback.
 */
private class SettingScreen(
    val getPhone: () -> String?,
    val manager: BaseLoginManager,
    val actionHolder: Array<(() -> Unit)?>,
    val uid: String,
    val onAuthClick: (LoginPlatform) -> Unit,
) : Function2<Composer, Int, Unit> {
    /**
     * remember is tied to the call position, so these states outlive each SettingScreen instance
     * even though SettingContent builds a new one on every recomposition. parentWidth stays 0
     * until the Box is first laid out with a nonzero width.
     */
    private val content: @Composable () -> Unit = {
        val parentWidth = remember { mutableStateOf(0) }
        var phoneNumber by remember { mutableStateOf(getPhone()) }
        var platforms by remember { mutableStateOf(bindStateToList(manager.userData?.user?.state)) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(WindowBackgroundColor)
                .onGloballyPositioned { coordinates ->
                    if (coordinates.size.width > 0 && parentWidth.value <= 0) {
                        // Only the first nonzero width is recorded, so later resizes leave the
                        // slide offsets unchanged.
                        parentWidth.value = coordinates.size.width
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // It lives inside the Box so the back action and both screens read the same flag. It
            // starts false, so the settings list shows first.
            var showSetting by remember { mutableStateOf(false) }
            // Reassigned on each recomposition, so the back action sees the current showSetting.
            // It closes the phone screen first and pops the fullscreen content only when that
            // screen is hidden.
            actionHolder[0] = {
                if (showSetting) {
                    // Re-reads the phone on close so the settings list shows the current value.
                    phoneNumber = getPhone()
                    // Closing this way leaves platforms unchanged; only the overlay's commit
                    // re-reads them.
                    showSetting = false
                } else {
                    manager.popFullscreenContent()
                }
            }
            // onBackClick pops the whole screen directly, unlike the back action above. bind
            // stores the callback in manager.pendingAuthLoginCallback before calling onAuthClick,
            // so the callback is in place before the auth step starts.
            LoginSetting(
                phoneNumber = phoneNumber ?: "",
                uid = uid,
                platforms = platforms,
                onBackClick = { manager.popFullscreenContent() },
                onChangePhoneClick = {
                    showSetting = true
                },
                checkInstalled = {
                    manager.checkInstalled(it)
                },
                bind = { platform, callback ->
                    manager.pendingAuthLoginCallback = callback
                    onAuthClick(platform)
                },
                unbind = {
                    manager.unbind(it)
                }
            )
            // Drawn after LoginSetting, so it sits on top. It slides in from the full width and
            // out by half the width, and the fade takes 130 ms, half the 260 ms slide.
            AnimatedVisibility(
                visible = showSetting,
                enter = fadeIn(
                    animationSpec = keyframes {
                        durationMillis = 260 / 2
                    }
                ) + slideInHorizontally(
                    animationSpec = tween(
                        durationMillis = 260,
                    ),
                    initialOffsetX = { parentWidth.value }),
                exit = fadeOut(
                    animationSpec = keyframes {
                        durationMillis = 260 / 2
                    }
                ) + slideOutHorizontally(
                    animationSpec = tween(
                        durationMillis = 260,
                    ),
                    targetOffsetX = { parentWidth.value / 2 }
                )
            ) {
                // Only a commit re-reads the phone and bound platforms; back and cancel just hide
                // the overlay.
                SetPhoneNumber(
                    modifier = Modifier,
                    phone = phoneNumber,
                    hint = StringRes.hintPhoneNumber,
                    error = "",
                    tip = StringRes.switchPhoneNumberText,
                    onBack = { showSetting = false },
                    onCancel = { showSetting = false },
                    setCommit = {
                        phoneNumber = getPhone()
                        platforms = bindStateToList(manager.userData?.user?.state)
                        showSetting = false
                    },
                )
            }
        }
    }

    /**
     * The phone change screen runs through SettingVisibilityContent: back hides it, and a changed
     * phone (reported with the bound platforms) commits.
     */
    @Composable
    private fun AnimatedVisibilityScope.SetPhoneNumber(
        modifier: Modifier, phone: String?, hint: String, error: String, tip: String,
        onBack: () -> Unit, onCancel: () -> Unit, setCommit: () -> Unit,
    ) = SettingVisibilityContent(
        { getPhone() ?: "" }, manager, CallbackState({ phone ?: "" }) {},
        CallbackState({ true }) { if (!it) onBack() }, CallbackState({ bindStateToList(manager.userData?.user?.state) }) { setCommit() }
    )(this)

    override fun invoke(composer: Composer, changed: Int) {
        // Runs the content unless the change flags say nothing changed and the composer may skip;
        // then the group's previous output is kept.
        if ((changed and 0b1011) != 0b0010 || !composer.skipping) {
            // A composable lambda is compiled to a (Composer, Int) function
            @Suppress("UNCHECKED_CAST")
            (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/** The back action of the manager's screen runs the one this content keeps current. */
@Composable
internal fun BaseLoginManager.SettingContent(
    getPhoneNumber: () -> String,
    onBackClick: () -> Unit,
    resetView: (() -> Unit) -> Unit,
    uid: String,
    onAuthClick: (LoginPlatform) -> Unit
) {
    // remember keeps one array for the life of this call site, so the slot that SettingScreen
    // writes is the same one the reset callback reads.
    val backAction = remember { arrayOfNulls<() -> Unit>(1) }
    // Each recomposition passes a fresh lambda here, but every lambda reads backAction[0] only
    // when invoked, so even one registered earlier runs the latest action. Until the content has
    // composed once, the slot is null and the call does nothing.
    resetView { backAction[0]?.invoke() }
    // changed is 0, so (0 and 0b1011) != 0b0010 holds and invoke always runs the content rather
    // than skipping the group.
    SettingScreen(getPhoneNumber, this, backAction, uid, onAuthClick)(currentComposer, 0)
}
