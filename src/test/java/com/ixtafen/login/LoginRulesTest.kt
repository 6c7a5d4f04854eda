/*
 * Checks the rules the login jobs rest on, partly through the manager and partly on pure
 * functions. The first two tests drive a manager whose API token has arrived, and they set its
 * token and fetch flag by hand to reach each branch. The rest test bindStateToList and
 * ArchieveDataSerializer directly on JSON.
 */
package com.ixtafen.login

import com.ixtafen.login.api.ArchieveDataSerializer
import com.ixtafen.login.api.AuthPlatform
import com.ixtafen.login.api.IxtafenApi
import com.ixtafen.standin.StandInRule
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/** The rules the login jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Returns only once the manager holds its API token.
     */
    private fun manager() = startGame().newManager().also { m -> waitFor { m.userToken != null } }

    @Test fun serverErrorNamesMapToLoginResults() = runBlocking {
        val m = manager()
        // Asks the server for an SMS code directly, using the manager's API token.
        IxtafenApi.getVerifyCode("13700000001", m.token)
        waitFor { StandIn.login.smsCode("13700000001") != null }
        // Adding one modulo 1,000,000 gives a six-digit code that never matches.
        val wrong = "%06d".format((StandIn.login.smsCode("13700000001")!!.toInt() + 1) % 1_000_000)
        assertEquals(LoginResult.VERIFY_CODE_WRONG, m.login("13700000001", wrong))
        assertEquals(LoginResult.SUCCESS, m.login(AuthPlatform.QQ, "qq-b"))
        m.logout()
        // Sets a fresh API token by hand, so the test does not wait for the manager to fetch one
        // after logout.
        m.token = IxtafenApi.getApiToken("app", "secret").data!!.token
        assertEquals(LoginResult.SUCCESS, m.login(AuthPlatform.QQ, "qq-a"))
        // Signed in, another user's QQ account cannot be bound.
        assertEquals(LoginResult.CONFLICT, m.login(AuthPlatform.QQ, "qq-b"))
        assertEquals(LoginResult.VERIFY_CODE_WRONG, m.changePhone("13700000001", "000000"))
        // Any other error is FAILED; an expired session also logs out.
        StandIn.login.expire(m.token)
        // An expired session gives FAILED and also logs the manager out.
        assertEquals(LoginResult.FAILED, m.changePhone("13700000001", "000000"))
        assertFalse(m.isLogin())
        m.token = "unknown"
        // A token the server does not know gives FAILED.
        assertEquals(LoginResult.FAILED, m.login(AuthPlatform.QQ, "qq-a"))
    }

    @Test fun loginWaitsForTheApiTokenThenGivesOvertime() {
        val m = manager()
        // No token yet: halfway through the wait a second fetch is started, and it arrives.
        m.token = ""
        assertTrue(runBlocking { m.waitTokenFetched(1) })
        // No token and the fetch never ends: after 10 s (test time) the login gives OVERTIME.
        m.token = ""
        // The manager is marked as already fetching, so login only waits and no fetch ends the
        // wait.
        m.isFetchingApiToken = true
        // runTest runs on virtual time, so the 10 s wait ends at once.
        runTest { assertEquals(LoginResult.OVERTIME, m.login(AuthPlatform.QQ, "qq-1")) }
        assertFalse(m.isLogin())
    }

    @Test fun stateGivesBoundPlatformsInFixedOrder() {
        val state = buildJsonObject { put("level", 3); put("ios", true); put("qq", true); put("weixin", false) }
        // Only platform keys set to true count, "ios" gives APPLE, and the order is fixed, not the
        // JSON order.
        assertEquals(listOf(LoginPlatform.QQ, LoginPlatform.APPLE), bindStateToList(state))
        assertEquals(emptyList<LoginPlatform>(), bindStateToList(null))
    }

    @Test fun archiveExtrasRoundTripThroughTheSerializer() {
        val text = """{"id":"s1","base_url":"https://h/v2/files/s1","updated_at":"2024-06-11T01:48:00.522Z","play_time":90,""" +
            """"files":{"a.bin":{"crc64":"1","updated_at":"2024-06-11T01:48:00.522Z"}},"stage":4,"hero":"kai"}"""
        // Keys the schema does not know, here stage and hero, are collected into extras.
        val data = Json.decodeFromString(ArchieveDataSerializer, text)
        assertEquals(mapOf("stage" to JsonPrimitive(4), "hero" to JsonPrimitive("kai")), data.extras)
        // Parsed trees are compared, so key order does not affect the round trip.
        assertEquals(Json.parseToJsonElement(text), Json.parseToJsonElement(Json.encodeToString(ArchieveDataSerializer, data)))
        // With no unknown keys left, extras is null and not an empty map.
        assertNull(Json.decodeFromString(ArchieveDataSerializer, text.substringBefore(""","stage"""") + "}").extras)
    }
}
