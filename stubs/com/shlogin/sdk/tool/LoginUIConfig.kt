// Stand-in for the carrier one-key login SDK's auth page style com.shlogin.sdk.tool.LoginUIConfig
// (not served by any registry): there is no auth page here, so the builder keeps nothing.
package com.shlogin.sdk.tool

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

fun interface ShanYanCustomInterface { fun onClick(context: Context, view: View) }

class LoginUIConfig private constructor() {
    class Builder {
        fun setNumberColor(color: Int) = this
        fun setNumberBold(bold: Boolean) = this
        fun setNumberSize(size: Int) = this
        fun setSloganTextColor(color: Int) = this
        fun setSloganTextSize(size: Int) = this
        fun setLogBtnText(text: String) = this
        fun setLogBtnTextSize(size: Int) = this
        fun setLogBtnBackgroundColor(color: Int) = this
        fun setLogBtnTextColor(color: Int) = this
        fun setLogBtnWidth(width: Int) = this
        fun setPrivacyTextSize(size: Int) = this
        fun setCheckBoxHidden(hidden: Boolean) = this
        fun setNavText(text: String) = this
        fun setNavTextBold(bold: Boolean) = this
        fun setNavTextSize(size: Int) = this
        fun setNavTextColor(color: Int) = this
        fun setNavReturnImgPath(drawable: Drawable?) = this
        fun setNavReturnBtnWidth(width: Int) = this
        fun setNavReturnBtnHeight(height: Int) = this
        fun setNavReturnBtnOffsetRightX(x: Int) = this
        fun setLogoHidden(hidden: Boolean) = this
        fun setNumFieldOffsetY(y: Int) = this
        fun setSloganOffsetY(y: Int) = this
        fun setLogBtnOffsetY(y: Int) = this
        fun setAppPrivacyOne(name: String, url: String) = this
        fun setAppPrivacyTwo(name: String, url: String) = this
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = this
        fun setPrivacyOffsetY(y: Int) = this
        fun setCheckBoxWH(width: Int, height: Int) = this
        /**
         * The view is never shown and the listener is never called, while the SDK adds the view to
         * its auth page and calls the listener on click.
         */
        fun addCustomView(view: View, finish: Boolean, clickable: Boolean, listener: ShanYanCustomInterface?) = this
        fun build() = LoginUIConfig()
    }
}
