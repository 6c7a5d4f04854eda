// Stand-in for the outside servers the SDK talks to (the login API and the payments server), not the real services.
// One HTTPS server on port 443 at the address that the hosts file (-Djdk.net.hosts.file) gives both host names,
// with the certificate server.p12 next to the trust store (-Djavax.net.ssl.trustStore, same password), made by
// build/standin-certs.sh. Start it inside the Robolectric run: its TLS must come from the Conscrypt provider there.
package standin

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.Security
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

object StandIn {
    const val LOGIN_HOST = "api.login-service.example"
    const val PAY_HOST = "api.payments.example"
    val login = LoginServer()
    val pay = PayServer(login)

    private val handler = HttpHandler { ex -> ex.use { serve(it) } }

    /**
     * Starts the server once per JVM; later calls only make this class loader's state the one that answers
     * (each Robolectric sandbox loads these classes anew, the server itself is kept in the system properties).
     */
    @Synchronized
    fun start() {
        val props = System.getProperties()
        val server = props["standin.server"] as HttpsServer? ?: create().also { props["standin.server"] = it }
        if (props["standin.handler"] !== handler) {
            if (props["standin.handler"] != null) server.removeContext("/")
            server.createContext("/", handler)
            props["standin.handler"] = handler
        }
    }

    @Synchronized
    fun stop() {
        System.getProperties().remove("standin.handler")
        (System.getProperties().remove("standin.server") as HttpsServer?)?.stop(0)
    }

    /** Forgets all users, tokens, codes, saves and orders. */
    fun reset() {
        login.reset()
        pay.reset()
    }

    private fun create(): HttpsServer {
        val trust = System.getProperty("javax.net.ssl.trustStore") ?: error("-Djavax.net.ssl.trustStore is not set")
        val pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { File(trust).resolveSibling("server.p12").inputStream().use { load(it, pass) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, pass) }
        val conscrypt = Security.getProviders().firstOrNull { it.name == "Conscrypt" || it.name == "AndroidOpenSSL" }
        val ssl = if (conscrypt != null) SSLContext.getInstance("TLS", conscrypt) else SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName(LOGIN_HOST), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool { Thread(it, "standin").apply { isDaemon = true } }
        // Its dispatcher thread takes the daemon flag of the thread that starts it, so it never keeps the JVM alive.
        thread(isDaemon = true) { server.start() }.join()
        return server
    }

    private fun serve(ex: HttpExchange) {
        val req = Req(ex.requestMethod, ex.requestURI.path.removePrefix("/v2/"), ex.requestHeaders, ex.requestBody.readBytes())
        val res = try {
            when (ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')) {
                LOGIN_HOST -> login.handle(req)
                PAY_HOST -> pay.handle(req)
                else -> Res.error(404, "NotFoundError", "unknown host")
            }
        } catch (e: Exception) {
            Res.error(400, "InvalidRequestError", e.toString())
        }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        ex.responseBody.write(res.body)
    }
}

class Req(val method: String, val path: String, val headers: Headers, val body: ByteArray) {
    val bearer: String? get() = headers.getFirst("Authorization")?.removePrefix("Bearer ")
    val json: JsonObject by lazy { Json.parseToJsonElement(String(body)).jsonObject }
    fun str(key: String): String = json[key]!!.jsonPrimitive.content
}

class Res(val status: Int, val body: ByteArray, val type: String = "application/json") {
    companion object {
        fun ok(data: JsonElement = JsonNull) = json(200, buildJsonObject { put("data", data); put("error", JsonNull) })
        fun error(status: Int, name: String, message: String) = json(status, buildJsonObject {
            put("data", JsonNull)
            put("error", buildJsonObject { put("name", name); put("message", message) })
        })
        fun unauthorized() = error(401, "UnauthorizedError", "missing, unknown or expired token")
        private fun json(status: Int, o: JsonObject) = Res(status, o.toString().toByteArray())
    }
}
