/*
 * Helpers for the login screens. bindStateToList turns the user's state object into the list of
 * bound platforms, and toJsonElement and toAny convert between plain Kotlin values and kotlinx
 * JSON trees. debugLoginResults feeds three set outcomes and then random ones. The rest is fixed
 * sample data for the settings and saved-login lists, two input length limits and a prefixed
 * println logger.
 */
package com.ixtafen.login

import com.ixtafen.login.api.UserData
import com.ixtafen.login.api.UserDataDetail
import kotlin.random.Random
import kotlin.sequences.sequence
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/** state对应的平台放入list */
internal fun bindStateToList(state: JsonObject?): List<LoginPlatform> {
    // Output follows this fixed order rather than JSON key order; a null state gives an empty
    // list.
    val result = mutableListOf<LoginPlatform>()
    if (state != null) {
        listOf(
            "weixin" to LoginPlatform.WECHAT,
            "qq" to LoginPlatform.QQ,
            "ios" to LoginPlatform.APPLE
        ).forEach {
            // Missing keys are skipped. A non-primitive value or non-boolean content throws
            // instead of being skipped.
            if (state.containsKey(it.first) && (state[it.first] as JsonPrimitive).boolean) {
                result.add(it.second)
            }
        }
    }
    return result
}

// Fixed results first, then random ones forever
internal val debugLoginResults = sequence {
    yield(LoginResult.VERIFY_CODE_WRONG)
    yield(LoginResult.FAILED)
    yield(LoginResult.SUCCESS)
    // The sequence is lazy: code after a yield runs only on the next call to next(), so this array
    // is built on the fourth call.
    val results = LoginResult.values()
    // Never ends, so hasNext() is always true; picks are uniform over all results.
    while (true) yield(results[Random.nextInt(results.size)])
}.iterator()

const val MAX_VERIFY_CODE_LEN = 6
const val MAX_PHONE_LEN = 11

/**
 * Checks run top to bottom, so a JsonElement passes through unchanged before the primitive cases,
 * and lists, arrays and maps recurse. Example: mapOf(1 to listOf(true, null)) becomes
 * {"1":[true,null]}. A Set, a primitive array such as IntArray, or any other type reaches the else
 * branch and throws.
 */
internal fun Any?.toJsonElement() :JsonElement = when{
    this == null -> JsonNull
    this is JsonElement -> this
    // Number covers Int, Long, Double and the rest, and each stays a numeric primitive.
    this is Number -> JsonPrimitive(this)
    this is Boolean -> JsonPrimitive(this)
    this is String -> JsonPrimitive(this)
    this is Array<*> -> JsonArray(map { it.toJsonElement() })
    this is List<*> -> JsonArray(map { it.toJsonElement() })
    // Keys become text, so a null key turns into "null"; keys with equal text collapse, and the
    // last one wins.
    this is Map<*, *> -> JsonObject(map { "${it.key}" to it.value.toJsonElement() }.toMap())
    else->  throw Exception("not support type")
}

/**
 * A round trip through toJsonElement can change types: Long 5 comes back as Int 5, and Double 1.5
 * comes back as a Float.
 */
internal fun JsonElement.toAny():Any{
     // Arrays come back as lists and objects as maps. Then order matters: "42" gives Int,
     // 3000000000 Long, "true" Boolean, "1.5" Float. Other content, including JsonNull, comes back
     // as a String.
     if (this is JsonArray) return map { it.toAny() }
     if (this is JsonObject) return mapValues { it.value.toAny() }
     // jsonPrimitive would throw for arrays and objects, but those have already returned, so every
     // call from here on sees a primitive or JsonNull.
     if (this.jsonPrimitive.intOrNull!= null) {
      return   this.jsonPrimitive.int

    } else if (this.jsonPrimitive.longOrNull != null) {
        return this.jsonPrimitive.long

    } else if (this.jsonPrimitive.booleanOrNull!= null) {
        return   this.jsonPrimitive.boolean

    } else if (this.jsonPrimitive.floatOrNull!= null) {
        return   this.jsonPrimitive.float

    } else {
        return   this.jsonPrimitive.content

    }
}

/**
 * Its state keeps the default null, so bindStateToList gives an empty platform list for it.
 */
internal val sampleUserData = UserData(
    token = "",
    expiresIn = 0,
    expiredAt = 0,
    user = UserDataDetail(
        uid = "",
        id = "",
        accountId = "",
        phone = "123232323",
        email = null,
        globalUserType = null,
        marketChannelId = "",
        canChangePhone = null
    )
)

const val samplePhone = "18922223333"
const val sampleDatetime = 1718070480522
/**
 * There is one entry per platform, all sharing sampleDatetime, and the third arguments are not in
 * sorted order.
 */
val sampleSaveData = listOf(
    SaveData(LoginPlatform.WECHAT, sampleDatetime, 1000),
    SaveData(LoginPlatform.QQ, sampleDatetime, 3000),
    SaveData(LoginPlatform.PHONE, sampleDatetime, 2000),
    SaveData(LoginPlatform.APPLE, sampleDatetime, 2000),
)

/**
 * Writes to standard output with a fixed prefix, so log("bind") prints "IxtafenLogin bind".
 */
internal fun log(msg: String) {
    println("IxtafenLogin $msg")
}
