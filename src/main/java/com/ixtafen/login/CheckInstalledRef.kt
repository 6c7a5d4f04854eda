/*
 * Wraps the manager's installed check for a platform as a plain function value.
 */
package com.ixtafen.login

private class CheckInstalledRef(private val manager: BaseLoginManager) :
    (LoginPlatform) -> Boolean {
    override fun invoke(platform: LoginPlatform): Boolean = manager.checkInstalled(platform)
}
