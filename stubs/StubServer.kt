// Local stand-in for the app's backend (used by the start command and the tests; not the real server).
// HTTP plumbing on the JDK's com.sun.net.httpserver: binds 127.0.0.1, parses requests, runs each
// route under the state's lock and writes JSON answers. Paths are accepted as /api/X and as /X.
// Errors use the shape ApiResult.parseError reads: {"ok":false,"error":"<text>", "code"?, ...flags}.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class StubServer private constructor(
    state: StubState,
    private val seed: File,
    private val http: HttpServer,
    private val pool: ExecutorService,
) {
    /** The server's in-memory state (accounts, sessions, progress, mail, ...). */
    @Volatile var state: StubState = state
        private set
    val port: Int get() = http.address.port
    /** "http://127.0.0.1:PORT/" — the app's API base URL when pointed at this server. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Starts over from the seed file (each test begins with the seeded school). */
    fun reset() {
        state = StubState().apply { loadSeed(seed); baseUrl = this@StubServer.baseUrl }
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) = try { respond(ex) } finally { ex.close() }

    private fun respond(ex: HttpExchange) {
        val res = try {
            val req = readRequest(ex)
            val st = state
            val r = synchronized(st) { st.route(req) }
            if (VERBOSE) println("[stubs] ${req.method} ${ex.requestURI} -> ${r.status}")
            r
        } catch (f: Fail) {
            if (VERBOSE) println("[stubs] ${ex.requestMethod} ${ex.requestURI} -> ${f.status} ${f.error}")
            Res(f.status, obj("ok" to false, "error" to f.error, *f.extra), if (f.clearCookie) CLEAR_COOKIE else null)
        } catch (e: Exception) {
            System.err.println("[stubs] ${ex.requestMethod} ${ex.requestURI} failed: $e")
            e.printStackTrace()
            Res(500, obj("ok" to false, "error" to "Server error. Please try again."))
        }
        val bytes = res.body.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.responseHeaders.add("Cache-Control", "no-store")
        res.setCookie?.let { ex.responseHeaders.add("Set-Cookie", it) }
        ex.sendResponseHeaders(res.status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun readRequest(ex: HttpExchange): Req {
        val path = URLDecoder.decode(ex.requestURI.rawPath ?: "/", Charsets.UTF_8)
            .trim('/').lowercase().removePrefix("api/").trimEnd('/')
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('='); val v = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
        val cookies = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.mapNotNull { c ->
            c.trim().takeIf { '=' in it }?.let { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
        }.toMap()
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject(emptyMap()) else
            (runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject)
                ?: throw Fail(400, "The request body is not valid JSON.")
        return Req(ex.requestMethod.uppercase(), path, query, cookies, body)
    }

    companion object {
        private val VERBOSE = System.getProperty("stubs.verbose") == "true"

        /** Starts the server on 127.0.0.1 ([port] 0 = any free port) with state loaded from the seed file. */
        fun start(port: Int = 0, seed: File = StubState.seedFile()): StubServer {
            val state = StubState().apply { loadSeed(seed) }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "stubs-http").apply { isDaemon = true } }
            val server = StubServer(state, seed, http, pool)
            http.executor = pool
            http.createContext("/") { server.handle(it) }
            http.start()
            state.baseUrl = server.baseUrl
            println("[stubs] backend stand-in listening on ${server.baseUrl} (seed ${seed.path})")
            return server
        }
    }
}

/** A parsed request. [path] is lowercase without slashes at the ends and without the "api/" prefix. */
internal class Req(val method: String, val path: String, val query: Map<String, String>, val cookies: Map<String, String>, val body: JsonObject) {
    fun str(k: String): String? = body.s(k)
    fun trimmed(k: String): String = body.s(k)?.trim().orEmpty()
    fun q(k: String): String? = query[k] ?: query.entries.firstOrNull { it.key.equals(k, ignoreCase = true) }?.value
    fun flag(k: String, default: Boolean = false): Boolean = (body[k] as? JsonPrimitive)?.contentOrNull?.let { it == "true" } ?: default
    fun list(k: String): List<String>? = (body[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
    fun need(vararg methods: String) {
        if (method !in methods) fail(405, "Use ${methods.joinToString(" or ")} for this address.")
    }
}

internal class Res(val status: Int, val body: JsonElement, val setCookie: String? = null)

/** Thrown by routes to answer with an error body; [extra] adds flags such as needsParent or aiConsent. */
internal class Fail(val status: Int, val error: String, vararg val extra: Pair<String, Any?>, val clearCookie: Boolean = false) : RuntimeException(error)

internal fun fail(status: Int, error: String, vararg extra: Pair<String, Any?>): Nothing = throw Fail(status, error, *extra)

internal fun ok(vararg kv: Pair<String, Any?>, status: Int = 200, cookie: String? = null) = Res(status, obj("ok" to true, *kv), cookie)

internal const val SESSION_COOKIE = "cs_session"
internal const val SESSION_MAX_AGE = 30 * 24 * 3600
internal val CLEAR_COOKIE = "$SESSION_COOKIE=; Path=/; HttpOnly; Max-Age=0"
internal fun sessionCookie(token: String) = "$SESSION_COOKIE=$token; Path=/; HttpOnly; Max-Age=$SESSION_MAX_AGE; SameSite=Lax"

/** Builds a JSON object; entries whose value is Kotlin null are left out (use JsonNull to send null). */
internal fun obj(vararg kv: Pair<String, Any?>): JsonObject = JsonObject(kv.filter { it.second != null }.associate { it.first to json(it.second) })

internal fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(v.map { json(it) })
    else -> JsonPrimitive(v.toString())
}

/** Every route group; each answers null for a path it does not own. */
internal fun StubState.route(req: Req): Res =
    if (req.path in failing) fail(500, "Server error. Please try again.") else authRoutes(req) ?: lmsRoutes(req) ?: playRoutes(req) ?: fail(404, "Not found.")

/** The signed-in account of this request's cs_session cookie, or null. */
internal fun StubState.current(req: Req): Account? =
    req.cookies[SESSION_COOKIE]?.let { sessions[it] }?.let { accounts[it.userId] }?.takeIf { !it.pendingParent }

/** The signed-in account, or a 401 that also clears the cookie (the app treats it as session expiry). */
internal fun StubState.signedIn(req: Req): Account =
    current(req) ?: throw Fail(401, "Your session expired. Please log in again.", clearCookie = true)

internal fun StubState.staff(req: Req): Account =
    signedIn(req).also { if (!it.isStaff) fail(403, "Only teachers and principals can do this.") }

internal val EMAIL_RE = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/** "sunita.menon@family.example" -> "s***n@family.example". */
internal fun mask(email: String): String {
    val local = email.substringBefore('@'); val domain = email.substringAfter('@', "")
    if (local.isEmpty() || domain.isEmpty()) return email
    return "${local.first()}***${if (local.length > 1) local.last().toString() else ""}@$domain"
}
