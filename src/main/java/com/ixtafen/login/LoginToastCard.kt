/*
 * Draws the toast as a rounded card with white, padded text on toastBackgroundColor. The text is
 * read from the shared Ref while the card composes. A Ref is not observable state, so a new
 * message appears only when something else recomposes the card.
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

@Composable
internal fun AnimatedVisibilityScope.LoginToastCard(toastMessage: Ref.ObjectRef<String>) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            toastBackgroundColor
        )
    ) {
        // The two padding values are horizontal (32dp) and vertical (16dp).
        Text(
            toastMessage.element, Modifier.padding(32.dp, 16.dp), Color.White
        )
    }
}
