// Stand-in for the login API server https://api.login-service.example/v2 (not the real service): API tokens,
// sign-in by SMS code, one-key phone token, WeChat code and QQ openid, token refresh, the user's phone and state,
// platform binding and cloud saves, all kept in memory. An SMS code is not sent anywhere: smsCode(phone) reads it.
package standin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random

class LoginServer {
    class User(val uid: String) {
        var phone: String? = null
        val accounts = mutableMapOf<String, String>()
        val state = mutableMapOf<String, JsonElement>()
    }

    class Token(val uid: String?, var expiresAt: Long)
    class File(val bytes: ByteArray, val updatedAt: String)
    class Save(val id: String, val uid: String) {
        var updatedAt = ""
        var playTime = 0
        val files = linkedMapOf<String, File>()
        val extras = linkedMapOf<String, JsonElement>()
    }

    private class Part(val name: String, val filename: String?, val bytes: ByteArray)

    private val users = linkedMapOf<String, User>()
    private val tokens = mutableMapOf<String, Token>()
    private val codes = mutableMapOf<String, String>()
    private val carrierPhones = mutableMapOf<String, String>()
    private val saves = linkedMapOf<String, Save>()
    private var lastStamp = 0L

    @Synchronized
    fun reset() {
        listOf(users, tokens, codes, carrierPhones, saves).forEach { it.clear() }
    }

    /** The last code "sent" by SMS to [phone] and not used yet. */
    @Synchronized
    fun smsCode(phone: String): String? = codes[phone]

    /** Makes [token] expired: calls with it get UnauthorizedError from now on. */
    @Synchronized
    fun expire(token: String) {
        tokens[token]?.expiresAt = 0
    }

    /** The user a valid user token belongs to. */
    @Synchronized
    fun userOf(token: String?): User? = valid(token)?.uid?.let(users::get)

    private fun valid(token: String?) = tokens[token]?.takeIf { it.expiresAt > System.currentTimeMillis() }

    @Synchronized
    fun handle(r: Req): Res {
        if (r.method == "GET" && r.path.startsWith("files/")) {
            val (id, name) = r.path.removePrefix("files/").split('/', limit = 2)
            return saves[id]?.files?.get(name)?.let { Res(200, it.bytes, "application/octet-stream") }
                ?: Res.error(404, "NotFoundError", "no such file")
        }
        if (r.method == "POST" && r.path == "auth") {
            r.str("app_id"); r.str("app_secret")
            val token = issue(null, 7200)
            return Res.ok(tokenJson(token.first, token.second))
        }
        val caller = valid(r.bearer) ?: return Res.unauthorized()
        val user = caller.uid?.let(users::get)
        return when ("${r.method} ${r.path}") {
            "POST user/auth" -> auth(r, caller, user)
            "POST user/auth/code" -> {
                codes[r.str("client_id")] = "%06d".format(Random.nextInt(1_000_000))
                Res.ok()
            }
            "PATCH user" -> user?.let { patchUser(r, it) } ?: Res.unauthorized()
            "PATCH user/unbind" -> user?.let { unbind(r, it) } ?: Res.unauthorized()
            "GET user/archives" -> user?.let { Res.ok(archives(it)) } ?: Res.unauthorized()
            "PUT user/archives", "PATCH user/archives" -> user?.let { save(r, it) } ?: Res.unauthorized()
            "DELETE user/archives" -> user?.let { deleteSaves(r, it) } ?: Res.unauthorized()
            else -> Res.error(404, "NotFoundError", "${r.method} ${r.path}")
        }
    }

    private fun auth(r: Req, caller: Token, me: User?): Res {
        val grant = r.str("grant_type")
        if (grant == "refresh_token") {
            me ?: return Res.unauthorized()
            caller.expiresAt = System.currentTimeMillis() + lifetime(r) * 1000
            return current(r, me)
        }
        val (kind, id) = when (grant) {
            "authorization_code" -> "phone" to (checkCode(r) ?: return wrongCode())
            // The carrier tells the phone number behind a one-key token; here each new token gets a new number.
            "phone" -> "phone" to carrierPhones.getOrPut(r.str("token")) { "199%08d".format(carrierPhones.size) }
            // The WeChat code stands for the WeChat account it would be exchanged for.
            "weixin" -> "weixin" to r.str("auth_code")
            "qq", "ios" -> grant to r.str("openid")
            else -> return Res.error(400, "InvalidGrantError", grant)
        }
        val owner = users.values.firstOrNull { if (kind == "phone") it.phone == id else it.accounts[kind] == id }
        // Signed in already (a user token): the account is bound to this user, unless another user holds it.
        val user = when {
            me == null -> owner ?: User(UUID.randomUUID().toString()).also { users[it.uid] = it }
            owner == null || owner === me -> me
            else -> return Res.error(409, "ConflictError", "the $kind account is bound to another user")
        }
        if (kind == "phone") user.phone = id else user.accounts[kind] = id
        val token = issue(user.uid, lifetime(r))
        return Res.ok(userJson(user, token.first, token.second))
    }

    private fun patchUser(r: Req, user: User): Res {
        if (r.json.containsKey("client_id")) {
            val phone = checkCode(r) ?: return wrongCode()
            if (users.values.any { it !== user && it.phone == phone }) return Res.error(409, "ConflictError", "phone is bound to another user")
            user.phone = phone
        }
        r.json["state"]?.jsonObject?.forEach { (k, v) ->
            if (k in listOf("weixin", "qq", "ios")) return@forEach
            if (v is JsonNull) user.state.remove(k) else user.state[k] = v
        }
        return current(r, user)
    }

    private fun current(r: Req, user: User) = Res.ok(userJson(user, r.bearer!!, tokens.getValue(r.bearer!!)))

    private fun unbind(r: Req, user: User): Res {
        val typ = r.str("typ")
        val left = user.accounts.keys.count { it != typ } + if (user.phone != null && typ !in listOf("phone", "code")) 1 else 0
        if (left == 0) return Res.error(400, "InvalidUserError", "the last sign-in method cannot be unbound")
        if (typ == "phone" || typ == "code") user.phone = null else user.accounts.remove(typ)
        return current(r, user)
    }

    private fun checkCode(r: Req): String? {
        val phone = r.str("client_id")
        if (codes[phone] == null || codes[phone] != r.json["auth_code"]?.jsonPrimitive?.content) return null
        codes.remove(phone)
        return phone
    }

    private fun wrongCode() = Res.error(400, "InvalidAuthCodeError", "wrong or used verification code")

    /** A requested lifetime "30m" in seconds, else 30 days. */
    private fun lifetime(r: Req) = r.json["lif"]?.jsonPrimitive?.content?.removeSuffix("m")?.toLongOrNull()?.times(60) ?: 2_592_000L

    private fun issue(uid: String?, seconds: Long): Pair<String, Token> =
        (UUID.randomUUID().toString().replace("-", "") to Token(uid, System.currentTimeMillis() + seconds * 1000))
            .also { tokens[it.first] = it.second }

    private fun tokenJson(token: String, t: Token) = buildJsonObject {
        put("access_token", token)
        put("expires_in", (t.expiresAt - System.currentTimeMillis()) / 1000)
        put("expired_at", t.expiresAt / 1000)
    }

    private fun userJson(u: User, token: String, t: Token) = JsonObject(tokenJson(token, t) + ("user" to buildJsonObject {
        put("uid", u.uid)
        put("client_id", u.phone)
        put("phone", u.phone)
        put("state", JsonObject(u.state + u.accounts.keys.associateWith { JsonPrimitive(true) }))
    }))

    private fun save(r: Req, user: User): Res {
        val parts = multipart(r)
        val id = parts.firstOrNull { it.name == "id" }?.let { String(it.bytes) } ?: UUID.randomUUID().toString()
        val save = saves.getOrPut(id) { Save(id, user.uid) }
        if (save.uid != user.uid) return Res.error(403, "ForbiddenError", "save $id belongs to another user")
        // PUT replaces the save's files and extras, PATCH adds to them.
        if (r.method == "PUT") save.files.clear().also { save.extras.clear() }
        save.updatedAt = stamp()
        parts.forEach { p ->
            val text = String(p.bytes)
            when {
                p.name == "extras.play_time" -> save.playTime = text.toInt()
                p.name.startsWith("extras.") -> p.name.removePrefix("extras.").takeIf { it !in listOf("id", "base_url", "updated_at", "files") }
                    ?.let { save.extras[it] = text.toLongOrNull()?.let(::JsonPrimitive) ?: text.toDoubleOrNull()?.let(::JsonPrimitive)
                        ?: text.toBooleanStrictOrNull()?.let(::JsonPrimitive) ?: JsonPrimitive(text) }
                p.name.startsWith("files[") -> save.files[p.filename ?: p.name] = File(p.bytes, save.updatedAt)
            }
        }
        return Res.ok(archives(user))
    }

    private fun deleteSaves(r: Req, user: User): Res {
        val exclude = r.json["exclude"]?.jsonArray?.map { it.jsonPrimitive.content }
        val include = r.json["include"]?.jsonArray?.map { it.jsonPrimitive.content }
        saves.values.removeAll { it.uid == user.uid && (exclude?.let { e -> it.id !in e } ?: include?.let { i -> it.id in i } ?: true) }
        return Res.ok()
    }

    private fun archives(user: User) = JsonArray(saves.values.filter { it.uid == user.uid }.map { s ->
        JsonObject(s.extras + buildJsonObject {
            put("id", s.id)
            put("base_url", "https://${StandIn.LOGIN_HOST}/v2/files/${s.id}")
            put("updated_at", s.updatedAt)
            put("play_time", s.playTime)
            putJsonObject("files") {
                s.files.forEach { (name, f) -> putJsonObject(name) { put("crc64", crc64(f.bytes)); put("updated_at", f.updatedAt) } }
            }
        })
    })

    /** Times with fixed-width milliseconds, each later than the one before, so they sort as strings. */
    private fun stamp(): String {
        lastStamp = maxOf(System.currentTimeMillis(), lastStamp + 1)
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(lastStamp))
    }

    /** CRC-64/XZ (ECMA-182), as an unsigned decimal. */
    private fun crc64(bytes: ByteArray): String {
        var c = -1L
        for (b in bytes) {
            c = c xor (b.toLong() and 0xff)
            repeat(8) { c = if (c and 1L != 0L) (c ushr 1) xor 0xC96C5795D7870F42uL.toLong() else c ushr 1 }
        }
        return java.lang.Long.toUnsignedString(c.inv())
    }

    private fun multipart(r: Req): List<Part> {
        val boundary = r.headers.getFirst("Content-Type")!!.substringAfter("boundary=").trim('"')
        val latin = Charsets.ISO_8859_1
        return String(r.body, latin).split("--$boundary").drop(1).dropLast(1).map { p ->
            val head = String(p.substringBefore("\r\n\r\n").toByteArray(latin))
            Part(
                Regex("\\bname=\"?([^\";\r\n]*)").find(head)!!.groupValues[1],
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                p.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(latin)
            )
        }
    }
}
