package com.ixtafen.service.core

import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceCoreTest {
    @Test
    fun translateToString() {
        val default = Locale.getDefault()
        try {
            val texts = JSONObject("""{"en":"Update","zh":"更新","zh-TW":"更新版"}""")
            Locale.setDefault(Locale.TRADITIONAL_CHINESE)
            assertEquals("更新版", TranslateUtil.translateToString(texts))
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
            assertEquals("更新", TranslateUtil.translateToString(texts))
            Locale.setDefault(Locale.JAPANESE)
            assertEquals("Update", TranslateUtil.translateToString(texts))
            assertNull(TranslateUtil.translateToString(JSONObject()))
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun getUrlMd5() {
        assertEquals("e274dbe71114fc9d5e9170f3375dd3e2", FileDownloader.getUrlMd5("https://example.com/game.apk"))
    }
}
