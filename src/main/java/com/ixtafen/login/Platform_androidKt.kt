package com.ixtafen.login

/**
 * Android side of the expect declaration; always false here.
 */
internal actual val isIOS: Boolean = false
