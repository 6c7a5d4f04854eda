package com.ixtafen.config.interf

/**
 * A fun interface, so Kotlin callers can pass a lambda.
 */
fun interface OnParamsLoadedListener { fun onParamsLoaded() }
