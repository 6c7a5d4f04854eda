/*
 * Lists the third-party platforms with dividers between rows and decides what each row's tap does.
 * With a bound phone, a tap on a bound row only marks it pending for unbind, and a tap on an
 * unbound row blocks touch until the bind callback reports the result. Without a bound phone, a
 * tap sets a toast message and raises showToast instead. The bound flags, pending platform, touch
 * blocking and toast state are all shared with the caller through MutableState and a Ref.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class PlatformListContent(
    private val isWechatBound: MutableState<Boolean>,
    private val isQQBound: MutableState<Boolean>,
    private val isAppleBound: MutableState<Boolean>,
    private val isPhoneBound: Boolean,
    private val checkInstalled: (LoginPlatform) -> Boolean,
    private val bind: (LoginPlatform, (Boolean) -> Unit) -> Unit,
    private val toastMessage: Ref.ObjectRef<String>,
    private val pendingUnBindPlatform: MutableState<LoginPlatform>,
    private val blockTouch: MutableState<Boolean>,
    private val showToast: MutableState<Boolean>
) {

    @Composable
    operator fun ColumnScope.invoke() {
        Column {
            // WeChat and QQ are always listed, and Apple only when isIOS() is true, so list
            // positions line up with states.
            val list = mutableListOf(LoginPlatform.WECHAT, LoginPlatform.QQ).apply {
                if (isIOS()) {
                    add(LoginPlatform.APPLE)
                }
            }
            // Indexed in step with list, so Apple's flag is read only when the list has three
            // entries.
            val states = arrayOf(isWechatBound, isQQBound, isAppleBound)
            list.forEachIndexed { index, platform ->
                val state = states[index]
                Item(platform, state.value) {
                    if (isPhoneBound) {
                        if (state.value) {// 解绑
                            pendingUnBindPlatform.value = platform
                        } else {// 绑定
                            // Returns before touch is blocked when checkInstalled reports false.
                            if (!checkInstalled(platform)) return@Item
                            // 屏蔽触摸
                            blockTouch.value = true
                            // The callback's result becomes this row's bound flag, and touch is
                            // released only here, so blocking lasts until bind invokes the
                            // callback.
                            bind(platform) {
                                state.value = it
                                // 恢复触摸
                                blockTouch.value = false
                            }
                        }
                    } else {
                        // The text goes into the shared Ref before showToast is raised.
                        toastMessage.element = "请先绑定手机号"
                        showToast.value = true
                    }
                }
                // Skips the divider after the last row, so with two platforms only index 0 gets
                // one.
                if (index < list.size - 1) {
                    DividerWithPadding()
                }
            }
        }
    }
}
