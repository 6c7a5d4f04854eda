/*
 * Reports whether a class loads by name; only ClassNotFoundException maps to false.
 */
package com.ixtafen.lib.core.tools

object IxtafenSdkTools {
    @JvmStatic
    fun containsClass(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
