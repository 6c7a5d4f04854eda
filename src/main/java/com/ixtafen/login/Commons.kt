/*
 * Builds three reusable login-screen composables: an image that spins without end, a consent
 * sentence whose two link spans report a tag when tapped, and a checkbox that keeps its own
 * checked state. SpinningImage drives its rotation from an infinite transition, so it keeps
 * recomposing for as long as it is on screen. Agreement attaches string annotations while building
 * the text and reads them back from the tap offset. CustomCheckbox layers the icons from
 * Images.kt: the unchecked icon is always drawn and the checked icon fades in over it.
 */
package com.ixtafen.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

/**
 * Turns from 0f to 360f with a 2,000 ms linear tween that restarts each cycle.
 */
@Composable
fun SpinningImage(painter: Painter) {
    val animatedRotation: Float by rememberInfiniteTransition(label = "").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )
    // fillMaxSize comes before rotate, so the painter is turned about the centre of the full area
    // given by the parent.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.fillMaxSize().rotate(animatedRotation)
    )
}


@Composable
fun Agreement(onClick: (String) -> Unit) {
    // Each tag string serves as both annotation tag and annotation value, so the callback receives
    // exactly "pp" or "tos".
    val pp = "pp"
    val tos = "tos"
    // Only the two spans inside withStyle get linkColor; the plain sentence parts keep the
    // labelSmall style.
    val annotatedText = buildAnnotatedString {
        append("我已阅读并同意")
        withStyle(SpanStyle(color = linkColor)) {
            pushStringAnnotation(tag = tos, annotation = tos)
            append("《用户协议》")
        }
        append("及")
        withStyle(SpanStyle(color = linkColor)) {
            pushStringAnnotation(tag = pp, annotation = pp)
            append("《隐私条款》")
        }

        append("，未注册的手机号或第三方账号验证成功后将自动创建账号。")
    }
    ClickableText(
        text = annotatedText,
        style = MaterialTheme.typography.labelSmall,
        onClick = { offset ->
            annotatedText.getStringAnnotations(offset, offset).firstOrNull()?.let {
                onClick(it.item)
            }
        }
    )
}

@Composable
fun CustomCheckbox(
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no key, so checked only seeds the first composition; a later change to the
    // parameter does not reset the box.
    var isChecked by remember { mutableStateOf(checked) }
    IconButton(
        onClick = {
            isChecked = !isChecked
            onCheckedChange(isChecked)
        },
        modifier = modifier
    ) {
        // Both icons sit in the button's content and overlap, so the check mark is drawn on top of
        // the box outline.
        IconUnCheck()
        AnimatedVisibility(
            visible = isChecked,
            modifier = modifier,
            enter = fadeIn(initialAlpha = 0f, animationSpec = keyframes { durationMillis = 100 }),
            exit = fadeOut(targetAlpha = 0f, animationSpec = keyframes { durationMillis = 100 })
        ) {
            IconCheck()
        }
    }
}
