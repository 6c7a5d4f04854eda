/*
 * Draws a rounded toast card with white text on toastBackgroundColor, showing the string currently
 * held in a Ref.ObjectRef.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

/**
 * As an extension on AnimatedVisibilityScope it can only be called inside AnimatedVisibility
 * content; the element is read during composition, and because ObjectRef is not Compose state,
 * changing it does not by itself recompose the card.
 */
@Composable
private fun AnimatedVisibilityScope.ToastCard(
    toastMessage: Ref.ObjectRef<String>,
) {
    val colors = CardDefaults.cardColors(containerColor = toastBackgroundColor)
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = colors,
    ) {
        Text(
            text = toastMessage.element,
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
            color = Color.White,
        )
    }
}
