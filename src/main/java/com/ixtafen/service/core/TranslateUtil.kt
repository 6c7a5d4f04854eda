/*
 * Picks the text that fits the device's default locale from a JSON object whose keys are language
 * tags.
 */
package com.ixtafen.service.core

import java.util.Locale
import org.json.JSONObject

object TranslateUtil {
    /** 多语言文本{"zh-CN": "...", "zh": "...", "en": "..."}中当前语言的文本，没有该语言时取第一项，没有文本为null */
    @JvmStatic
    fun translateToString(texts: JSONObject): String? {
        val locale = Locale.getDefault()
        // The full tag is tried first (zh-CN), then the bare language (zh), then the first key the
        // object yields. An empty object leaves the key null.
        val key = listOf(locale.toLanguageTag(), locale.language).firstOrNull { texts.has(it) } ?: texts.keys().asSequence().firstOrNull()
        return key?.let { texts.getString(it) }
    }
}
