/*
 * Pairs each login option with a display label and the AuthPlatform value it stands for.
 */
package com.ixtafen.login

import com.ixtafen.login.api.AuthPlatform

enum class LoginPlatform(val descrpt: String, val authPlatform: AuthPlatform) {
  PHONE("手机号", AuthPlatform.PHONE),
  WECHAT("微信", AuthPlatform.WEIXIN),
  QQ("QQ", AuthPlatform.QQ),
  APPLE("Apple ID", AuthPlatform.IOS),
  OTHER("", AuthPlatform.CODE)
}
