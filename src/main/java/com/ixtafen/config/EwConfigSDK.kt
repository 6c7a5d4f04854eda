/*
 * Holds a single game listener for online-param loading. Setting null or another listener replaces
 * the previous one, and readers fetch it with getOnParamsListener.
 */
package com.ixtafen.config

import com.ixtafen.config.interf.OnParamsLoadedListener

/** Online params: the game's listener is told when they are loaded. */
object EwConfigSDK {
    private var onParamsListener: OnParamsLoadedListener? = null
    @JvmStatic fun setOnParamsListener(listener: OnParamsLoadedListener?) { onParamsListener = listener }
    @JvmStatic fun getOnParamsListener(): OnParamsLoadedListener? = onParamsListener
}
