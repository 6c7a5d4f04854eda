/*
 * Draws the toast as a rounded card in toastBackgroundColor, showing toastMessage.element in
 * white. Ref.ObjectRef is a plain field, not snapshot state, so the text only changes when
 * something else recomposes this card.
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

private class SavedGamesToastCard(
    private val toastMessage: Ref.ObjectRef<String>,
) {
    /**
     * The AnimatedVisibilityScope receiver means this can only be called inside AnimatedVisibility
     * content. The body itself does not use the scope.
     */
    @Composable
    fun AnimatedVisibilityScope.SavedGamesToastCard() {
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = toastBackgroundColor)
        ) {
            Text(
                toastMessage.element,
                Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
                color = Color.White
            )
        }
    }
}
