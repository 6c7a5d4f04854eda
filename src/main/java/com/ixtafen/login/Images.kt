/*
 * Wraps the drawables in the generated Res bundle as small composables, so screens name an icon
 * instead of a resource. Each one resolves its drawable through painterResource and draws it with
 * a null contentDescription, which makes the icons decorative for accessibility services. Most
 * icons draw at the painter's intrinsic size. IconBack is the one exception: it fixes a size and
 * stretches its image to fill it. IconUnCheck and IconCheck are stacked by CustomCheckbox to form
 * its two states.
 */
package com.ixtafen.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixtafen.login.generated.resources.Res
import com.ixtafen.login.generated.resources.ic_apple_id
import com.ixtafen.login.generated.resources.ic_close
import com.ixtafen.login.generated.resources.ic_complete_pop
import com.ixtafen.login.generated.resources.ic_fallback
import com.ixtafen.login.generated.resources.ic_login_phone
import com.ixtafen.login.generated.resources.ic_login_validate
import com.ixtafen.login.generated.resources.ic_phone
import com.ixtafen.login.generated.resources.ic_privacy
import com.ixtafen.login.generated.resources.ic_qq
import com.ixtafen.login.generated.resources.ic_selected
import com.ixtafen.login.generated.resources.ic_set_delete
import com.ixtafen.login.generated.resources.ic_set_enter
import com.ixtafen.login.generated.resources.ic_wechat
import org.jetbrains.compose.resources.painterResource

@Composable
fun IconClose() {
    Image(painter = painterResource(Res.drawable.ic_close), contentDescription = null)
}

@Composable
fun IconBack() {
    // The image is forced into a 28 dp square, and FillBounds stretches it to that box without
    // keeping its aspect ratio.
    Image(
        painter = painterResource(Res.drawable.ic_fallback),
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        contentScale = ContentScale.FillBounds
    )
}

@Composable
fun IconWechat() {
    Image(painter = painterResource(Res.drawable.ic_wechat), contentDescription = null)
}

@Composable
fun IconQQ() {
    Image(painter = painterResource(Res.drawable.ic_qq), contentDescription = null)
}

@Composable
fun IconApple() {
    Image(painter = painterResource(Res.drawable.ic_apple_id), contentDescription = null)
}

@Composable
fun IconAccount() {
    // IconAccount draws ic_login_phone, while IconPhone further down draws the separate ic_phone
    // resource.
    Image(painter = painterResource(Res.drawable.ic_login_phone), contentDescription = null)
}

@Composable
fun IconVerifyCode() {
    Image(painter = painterResource(Res.drawable.ic_login_validate), contentDescription = null)
}

@Composable
fun IconUnCheck() {
    // This is the outline that CustomCheckbox always shows, whether the box is checked or not.
    Image(painter = painterResource(Res.drawable.ic_privacy), contentDescription = null)
}

@Composable
fun IconCheck() {
    // CustomCheckbox fades this icon in over IconUnCheck when checked, so both drawables should
    // share the same size to line up.
    Image(painter = painterResource(Res.drawable.ic_selected), contentDescription = null)
}

@Composable
fun IconDelete() {
    Image(painter = painterResource(Res.drawable.ic_set_delete), contentDescription = null)
}

@Composable
fun IconForward() {
    Image(painter = painterResource(Res.drawable.ic_set_enter), contentDescription = null)
}


@Composable
fun IconDone() {
    Image(painter = painterResource(Res.drawable.ic_complete_pop), contentDescription = null)
}

@Composable
fun IconPhone() {
    Image(painter = painterResource(Res.drawable.ic_phone), contentDescription = null)
}
