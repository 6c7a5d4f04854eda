package com.ixtafen.login

/**
 * Android side; always false here.
 */
internal fun isIOS(): Boolean = false
