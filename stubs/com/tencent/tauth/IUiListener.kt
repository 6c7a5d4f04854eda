// Stand-in for the QQ open SDK callback interface com.tencent.tauth.IUiListener (not served by any registry).
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError?)
    fun onCancel()
    fun onWarning(code: Int)
}
