/*
 * Wraps one private SharedPreferences file with indexing operators that pick the typed put or get
 * from the runtime type of the value or default, and each write is applied asynchronously.
 */
package com.ixtafen.lib.core.tools

import android.content.Context

class SharedPreferencesHelper(context: Context, name: String) {
    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun clean() = sp.edit().clear().apply()

    operator fun set(key: String, value: Any) {
        val editor = sp.edit()
        // Types without a branch, such as Double, are stored through toString, so they read back
        // only with a String default.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * The default's type picks the getter, so it must be Int, Long, Boolean, Float, String or
     * null, and a key must be read with the type it was written with.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T = when (default) {
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Boolean -> sp.getBoolean(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default as String?)
    } as T
}
