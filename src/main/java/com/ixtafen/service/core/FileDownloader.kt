/*
 * Hashes the URL's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two hex digits.
 */
package com.ixtafen.service.core

import java.security.MessageDigest

object FileDownloader {
    /** url的MD5（32位小写十六进制），用作下载文件名 */
    @JvmStatic
    fun getUrlMd5(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
}
