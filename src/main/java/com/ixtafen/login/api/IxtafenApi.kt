package com.ixtafen.login.api

import io.ktor.client.HttpClient

private const val BASE_URL = "https://api.login-service.example/v2"

internal val client = HttpClient()

/**
 * Adds exactly one slash, so url("login") gives BASE_URL + "/login"; a leading slash in part would
 * double it.
 */
fun url(part: String): String = "${BASE_URL}/$part"
