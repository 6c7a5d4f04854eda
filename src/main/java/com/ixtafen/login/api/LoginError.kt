/*
 * Collects four constant error-name strings for user, auth-code, conflict and authorization
 * failures.
 */
package com.ixtafen.login.api

object LoginError {
    const val invalidUser = "InvalidUserError"
    const val verifyCode = "InvalidAuthCodeError"
    const val conflict = "ConflictError"
    const val unAuth = "UnauthorizedError"
}
