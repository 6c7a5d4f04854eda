/*
 * Suspending function object that forwards unbinding a platform to the manager and returns its
 * result.
 */
package com.ixtafen.login

private class UnbindRef(private val manager: BaseLoginManager) {
    suspend operator fun invoke(platform: LoginPlatform): Boolean = manager.unbind(platform)
}
