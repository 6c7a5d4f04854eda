/*
 * Wraps a remote login and archive service over one shared Ktor client, building every endpoint
 * URL from a fixed base path. Public calls build a JSON body, often as an ad hoc JsonObject, and
 * pass it to the generic get, post, post2, patch or delete helpers. Those helpers set JSON content
 * type and a Bearer header, print the body of non-success responses, and then either decode it or
 * return only the status flag. Archive updates bypass the helpers and send a multipart form whose
 * size is checked before anything is sent.
 */
package com.ixtafen.login.api

import io.ktor.client.HttpClient
import com.ixtafen.login.toJsonElement
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

private const val BASE_URL = "https://api.login-service.example/v2"

/**
 * All requests share this single client.
 */
internal val client = HttpClient()

fun url(part: String): String = "${BASE_URL}/$part"

object IxtafenApi {

    /**
     * Sends no Authorization header, since no token is passed to post.
     */
    suspend fun getApiToken(
        appId: String,
        appSecret: String
    ): ApiToken {
        val request = ApiTokenRequest(appId, appSecret)
        return post(client, "auth", request)
    }

    suspend fun auth(
        request: AuthRequest,
        token: String?
    ): User {
        return post(
            client,
            "user/auth",
            request,
            token
        )
    }

    /**
     * Reports only whether the status was a success; the response body is read only to print it on
     * failure.
     */
    suspend fun getVerifyCode(phoneNumber: String, token: String?): Boolean {
        val request = buildJsonObject {
            put("client_id", JsonPrimitive(phoneNumber))
        }
        return post2(client, "user/auth/code", request, token)
    }

    /**
     * The access_token field is added only when userToken is given, and the header token prefers
     * userToken and falls back to apiToken, so with both null the request goes out with no
     * Authorization header.
     */
    suspend fun refreshUserToken(userToken: String? = null, apiToken: String? = null): User {
        val request = buildJsonObject {
            put("grant_type", JsonPrimitive("refresh_token"))
            userToken?.let {
                put("access_token", JsonPrimitive(it))
            }
        }
        return post(
            client,
            "user/auth",
            request,
            userToken ?: apiToken
        )
    }

    suspend fun changePhoneNumber(phoneNumber: String, verifyCode: String, userToken: String?): User {
        val request = buildJsonObject {
            put("client_id", JsonPrimitive(phoneNumber))
            put("auth_code", JsonPrimitive(verifyCode))
        }
        return patch(client, "user", request, userToken)
    }

    /**
     * Works on a copy, so the caller's map keeps its weixin, qq and ios keys, while the body sent
     * never contains them.
     */
    suspend fun setCustomState(states: Map<String, Any?>, userToken: String?): User {
        val map = states.toMutableMap()
        arrayOf("weixin", "qq", "ios").forEach { key ->
            map.remove(key)
        }
        val request = buildJsonObject {
            put("state", map.toJsonElement())
        }
        return patch(client, "user", request, userToken)
    }

    /**
     * Sends the enum constant name lowercased, not its SerialName, so WEIXIN becomes "weixin" but
     * CODE becomes "code" rather than "authorization_code".
     */
    suspend fun unbind(platform: AuthPlatform, token: String?): User {
        val request = buildJsonObject {
            put("typ", JsonPrimitive(platform.name.lowercase()))
        }
        return patch(client, "user/unbind", request, token)
    }

    internal suspend fun getArchives(token: String?): Archieve {
        return get(client, "user/archives", token)
    }

    /**
     * Limits are in bytes and checked before any request: two 15 MiB files pass, each under 20 MiB
     * and totalling 30 MiB, while three 20 MiB files total 60 MiB and fail the total check. A
     * failed require throws IllegalArgumentException.
     */
    internal suspend fun updateArchive(
        id: String?,
        token: String,
        files: Map<String, ByteArray>,
        extras: Map<String, Any?>,
        append: Boolean
    ): Archieve {
        var size = 0L
        files.forEach { (_, bytes) ->
            size += bytes.size
            require(bytes.size <= 20 * 1024 * 1024) { "single upload size cannot > 20M" }
        }
        require(size <= 50 * 1024 * 1024) { "total upload size cannot > 50M" }
        val archivesUrl = url("user/archives")
        // The append flag picks PATCH when true and PUT otherwise.
        return archiveMethod(append, archivesUrl) {
            archiveForm(id, extras, files)
            header(HttpHeaders.Authorization, "Bearer $token")
        }.let {
            val text = it.bodyAsText()
            if (!it.status.isSuccess()) {
                println(text)
            }
            // The body is decoded even after a failed status, so an error body that does not fit
            // Archieve throws a serialization exception, and explicitNulls = false lets absent
            // fields decode as null.
            Json { ignoreUnknownKeys = true; explicitNulls = false }.decodeFromString(text)
        }

    }

    /**
     * Matching is case-insensitive on the suffix, so "Data.ZIP" maps to zip, while names such as
     * "a.gz" fall through to the generic type.
     */
    private fun getTypeByName(name: String): ContentType {
        val lowerName = name.lowercase()
        return when {
            lowerName.endsWith(".zip") -> ContentType.Application.Zip
            lowerName.endsWith(".gzip") -> ContentType.Application.GZip
            lowerName.endsWith(".json") -> ContentType.Application.Json
            else -> ContentType.Application.Any
        }
    }

    /**
     * The method is assigned after the block runs, so a block cannot override the PUT or PATCH
     * choice.
     */
    private suspend fun archiveMethod(
        append: Boolean,
        url: String,
        block: HttpRequestBuilder.() -> Unit
    ) = client.request(url) {
        block()
        method = if (append) HttpMethod.Patch else HttpMethod.Put
    }

    /**
     * Builds the multipart body: an optional id part, then extras as "extras.<key>" parts, then
     * the files.
     */
    private fun HttpRequestBuilder.archiveForm(
        id: String?,
        extras: Map<String, Any?>,
        files: Map<String, ByteArray>
    ) {
        setBody(
            MultiPartFormDataContent(
                formData {
                    id?.let { append("id", it) }
                    // Only Number, Boolean and String extras are sent; null values and any other
                    // type are dropped without error.
                    extras.forEach { (key, value) ->
                        when (value) {
                            is Number -> {
                                append("extras.$key", value)
                                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                            }
                            is Boolean -> {
                                append("extras.$key", value)
                                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                            }
                            is String -> {
                                append("extras.$key", value)
                                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                            }
                            else -> {}
                        }
                    }
                    // Parts are named by position in the map's iteration order, e.g. the first key
                    // becomes files[0], and the file name travels only in the Content-Disposition
                    // header.
                    files.keys.forEachIndexed { index, filename ->
                        append(
                            "files[$index]",
                            files[filename]!!,
                            Headers.build {
                                append(HttpHeaders.ContentType, getTypeByName(filename).toString())
                                append(HttpHeaders.ContentDisposition, "filename=\"$filename\"")
                            }
                        )
                    }
                },
                "WebAppBoundary",
            )
        )
    }

    /**
     * When excludes is non-empty it wins and includes is ignored; when both are null or empty the
     * body is an empty JSON object.
     */
    suspend fun deleteArchives(
        token: String,
        excludes: List<String>? = null,
        includes: List<String>? = null
    ): Boolean {
        val request = buildJsonObject {
            if (!excludes.isNullOrEmpty()) {
                put("exclude", JsonArray(excludes.map {
                    JsonPrimitive(it)
                }))
            } else if (!includes.isNullOrEmpty()) {
                put("include", JsonArray(includes.map {
                    JsonPrimitive(it)
                }))
            }
        }
        return delete(client, "user/archives", request, token)
    }

    /**
     * Inline and reified so the response type R can be decoded; the body is decoded even when the
     * status is not a success, so error bodies that don't fit R throw.
     */
    suspend inline fun <reified R> get(
        client: HttpClient,
        part: String,
        token: String?
    ): R {
        return client.get(url(part)) {
            contentType(ContentType.Application.Json)
            header(HttpHeaders.Authorization, "Bearer $token")
        }.let {
            val data = it.bodyAsText()
            if (!it.status.isSuccess()) {
                println(data)
            }
            val json = Json { ignoreUnknownKeys = true }
            json.decodeFromString(data)
        }
    }

    /**
     * Returns only the success flag and reads the body just to print it on failure.
     */
    suspend inline fun <reified T> delete(client: HttpClient, part: String, t: T, token: String): Boolean {
        return client.delete(url(part)) {
            contentType(ContentType.Application.Json)
            setBody(Json.encodeToString(t))
            header(HttpHeaders.Authorization, "Bearer $token")
        }.let {
            it.status.isSuccess().also { flag ->
                if (!flag) {
                    println(it.bodyAsText())
                }
            }
        }
    }

    /**
     * Unlike get, the Authorization header is added only when a token is given; decoding happens
     * regardless of status.
     */
    suspend inline fun <reified T, reified R> post(
        client: HttpClient,
        part: String,
        t: T,
        token: String? = null
    ): R {
        return client.post(url(part)) {
            contentType(ContentType.Application.Json)
            setBody(Json.encodeToString(t))
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }.let {
            val data = it.bodyAsText()
            if (!it.status.isSuccess()) {
                println(data)
            }
            val json = Json { ignoreUnknownKeys = true }
            json.decodeFromString(data)
        }
    }

    /**
     * Same request as post but returns only the status flag, for endpoints whose success body is
     * not needed.
     */
    suspend inline fun <reified T> post2(
        client: HttpClient,
        part: String,
        t: T,
        token: String? = null
    ): Boolean {
        return client.post(url(part)) {
            contentType(ContentType.Application.Json)
            setBody(Json.encodeToString(t))
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }.let {
            it.status.isSuccess().also { flag ->
                if (!flag) {
                    println(it.bodyAsText())
                }
            }
        }
    }

    /**
     * Same flow as post but using PATCH; the user-update calls rely on it to return the updated
     * User.
     */
    suspend inline fun <reified T, reified R> patch(
        client: HttpClient,
        part: String,
        t: T,
        token: String? = null
    ): R {
        return client.patch(url(part)) {
            contentType(ContentType.Application.Json)
            setBody(Json.encodeToString(t))
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }.let {
            val data = it.bodyAsText()
            if (!it.status.isSuccess()) {
                println(data)
            }
            val json = Json { ignoreUnknownKeys = true }
            json.decodeFromString(data)
        }
    }

    /**
     * Takes an absolute URL rather than a path under the base, and yields an empty array on a
     * non-success status, which callers cannot tell apart from an empty body.
     */
    suspend fun getBytes(url: String) = client.get(url).let {
        if (it.status.isSuccess()) it.readBytes() else byteArrayOf()
    }
}
