/*
 * Exposes the manager's fullscreen pop as a no-argument function value.
 */
package com.ixtafen.login

private class PopFullscreenContentRef(private val manager: BaseLoginManager) : () -> Unit {
    override fun invoke() = manager.popFullscreenContent()
}
