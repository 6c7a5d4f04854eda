/*
 * Offers suspending login either by platform with an openId or code, or by token; both return a
 * LoginResult.
 */
package com.ixtafen.login

import com.ixtafen.login.api.AuthPlatform

interface LoginProvider {
  suspend fun login(platform: AuthPlatform, openIdOrCode: String): LoginResult
  suspend fun login(token: String, isAndroid: Boolean): LoginResult
}
