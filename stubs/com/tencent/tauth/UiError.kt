// Stand-in for the QQ open SDK error holder com.tencent.tauth.UiError (not served by any registry).
package com.tencent.tauth

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)
