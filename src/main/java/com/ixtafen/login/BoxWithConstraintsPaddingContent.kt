/*
 * Derives layout values from the box constraints, writing portrait orientation and horizontal
 * padding into two caller-owned states on each composition.
 */
package com.ixtafen.login

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class BoxWithConstraintsPaddingContent(
    private val isPortrait: MutableState<Boolean>,
    private val horizontalPadding: MutableState<Dp>
) {

    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        isPortrait.value = maxWidth < maxHeight
        // Portrait uses a fixed 24.dp, and landscape uses a fifth of the width, so a maxWidth of
        // 800.dp gives 160.dp.
        horizontalPadding.value = if (isPortrait.value) 24.dp else maxWidth * 0.2f
    }
}
