/*
 * Lists login outcomes, each with a user-facing message; SUCCESS has an empty one.
 */
package com.ixtafen.login

enum class LoginResult(val message: String) {
  SUCCESS(""),
  FAILED("登录失败"),
  VERIFY_CODE_WRONG("验证码错误，请重新输入"),
  OVERTIME("请求超时，请重新尝试"),
  CONFLICT("该第三方账号已被其他用户绑定\n   使用其他账号或解绑后再试")
}
