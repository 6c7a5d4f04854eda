/*
 * Sends one POST per call over HttpURLConnection and returns the status code with the body read as
 * text. The connection is disconnected in every case, whether the call returns or throws.
 */
package com.ixtafen.pay.core.api

import java.net.HttpURLConnection
import java.net.URL

class HttpResponse(val code: Int, val body: String?)

class HttpClient {

    /** 以POST发送JSON，返回状态码与响应体（错误状态时为错误响应体）；网络错误时抛出异常 */
    fun post(url: String, body: String, headers: Map<String, String>): HttpResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.doOutput = true
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // The body is written as UTF-8 bytes; no Content-Type is set here unless headers
            // supply one.
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            // For status 400 and above inputStream throws, so errorStream is read instead; it can
            // be null, which gives a null body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return HttpResponse(code, stream?.bufferedReader()?.use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
