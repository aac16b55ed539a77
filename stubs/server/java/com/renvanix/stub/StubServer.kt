// Part of the stand-in for the app's remote APIs: the server, its routing and the request/response helpers.
package com.renvanix.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * One loopback HTTP server that answers the base API, the legacy API and the stats gateway by
 * path alone. Sports data comes from [dataFile]; accounts, picks, posts and the rest live in memory.
 */
class StubServer(private val dataFile: File) {
    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()
    internal lateinit var data: SportsData
    internal val state = State()
    internal var baseUrl = ""

    init {
        userRoutes(this)
        sportsRoutes(this)
        socialRoutes(this)
        premiumRoutes(this)
    }

    /** Starts on 127.0.0.1 at a free port and returns the base URL, e.g. http://127.0.0.1:40123/ */
    fun start(): String {
        data = SportsData.load(dataFile)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                busy.incrementAndGet()
                try { return synchronized(state) { handle(request) } } finally { answers.incrementAndGet(); busy.decrementAndGet() }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}/"
        return baseUrl
    }

    fun shutdown() = server.shutdown()

    private val busy = AtomicInteger()
    private val answers = AtomicLong()

    /** What the server is doing: the requests it has answered, or -1 while it answers one (a change is activity). */
    fun activity(): Long = if (busy.get() > 0) -1 else answers.get()

    /** Gives the account an active premium subscription (category as the app reads it) for [days]. */
    fun grantSubscription(email: String, category: String = "best_bets_subscription", days: Int = 30) {
        synchronized(state) {
            val a = state.byEmail(email) ?: error("no account for $email")
            a.subscriptions += Subscription(category, "Premium", now() + days * DAY)
        }
    }

    /** The id the web app knows [email]'s account by (a web-app link carries it as `wid`), made on first ask; users/login takes it with source webapp. */
    fun webAppId(email: String): String = synchronized(state) {
        val a = state.byEmail(email) ?: error("no account for $email")
        a.identities.getOrPut("webapp") { "web${a.id}" }
    }

    /** Marks a store purchase token as paid, so the next verification of it succeeds. */
    fun approvePurchase(token: String) = synchronized(state) { state.paidTokens += token }

    /** The pin the last password-reset request created for [email] (the app would have e-mailed it). */
    fun resetPinFor(email: String): String? = synchronized(state) { state.byEmail(email)?.resetPin }

    /** Settles a game: sets the final score and scores every open pick and parlay on it. */
    fun finishGame(gameId: Long, homeScore: Int, awayScore: Int) = synchronized(state) { settleGame(this, gameId, homeScore, awayScore) }

    internal fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        val names = mutableListOf<String>()
        val regex = pattern.trim('/').split('/').joinToString("/") {
            if (it.startsWith("{")) { names += it.trim('{', '}'); "([^/]+)" } else Regex.escape(it)
        }
        routes += Route(method, Regex(regex), names, handler)
    }

    private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: return error(400, "bad request")
        val path = url.encodedPath.trim('/')
        val method = req.method ?: "GET"
        val matching = routes.filter { it.regex.matches(path) }
        val route = matching.firstOrNull { it.method == method }
            ?: return if (matching.isEmpty()) error(404, "No endpoint for /$path") else error(405, "Method $method not allowed for /$path")
        val groups = route.regex.matchEntire(path)!!.groupValues.drop(1)
        val call = Call(this, req, route.names.zip(groups.map { URLDecoder.decode(it, "UTF-8") }).toMap())
        return try {
            when (val result = route.handler(call)) {
                is MockResponse -> result
                is JsonElement -> json(result)
                null -> json(JsonNull.INSTANCE)
                else -> json(toJson(result))
            }
        } catch (e: HttpError) {
            error(e.code, e.message ?: "error", e.key)
        }
    }

    private fun json(body: JsonElement, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    /** The app's error shape: {"error": {"message", "messageKey", "internal"}} (api/response/ResponseError). */
    private fun error(code: Int, message: String, key: String? = null) =
        json(obj("error" to obj("message" to message, "messageKey" to key, "internal" to "stub:$code")), code)

    internal class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Any?)

    companion object {
        internal val gson = Gson()
        const val DAY = 24 * 3600 * 1000L
        const val HOUR = 3600 * 1000L
    }
}

/** An answer with a status other than 2xx, written in the app's error shape. */
internal class HttpError(val code: Int, message: String, val key: String? = null) : Exception(message)

internal fun fail(code: Int, message: String, key: String? = null): Nothing = throw HttpError(code, message, key)

internal fun now() = System.currentTimeMillis()

/** One request: path parameters, query, form or JSON body, and the account its credentials name. */
internal class Call(val server: StubServer, val req: RecordedRequest, private val params: Map<String, String>) {
    val query: Map<String, List<String>> = req.requestUrl!!.let { u -> u.queryParameterNames.associateWith { u.queryParameterValues(it).filterNotNull() } }
    private val bodyText: String by lazy { req.body.clone().readUtf8() }
    val form: Map<String, String> by lazy {
        if (req.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) emptyMap()
        else "http://x/?$bodyText".toHttpUrl().let { u -> u.queryParameterNames.associateWith { u.queryParameter(it) ?: "" } }
    }
    val body: JsonObject by lazy {
        if (req.getHeader("Content-Type")?.contains("json") == true && bodyText.isNotBlank())
            JsonParser.parseString(bodyText).asJsonObject else JsonObject()
    }
    /** The first part of a multipart body (the app uploads one "image" part), else the raw body. */
    val upload: ByteArray get() {
        val boundary = header("Content-Type")?.takeIf { it.startsWith("multipart/") }?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return req.body.clone().readByteArray()
        return MultipartReader(req.body.clone(), boundary).use { it.nextPart()?.body?.readByteArray() ?: ByteArray(0) }
    }

    fun path(name: String) = params[name] ?: fail(400, "missing $name")
    fun pathLong(name: String) = path(name).toLongOrNull() ?: fail(400, "bad $name")
    /** A value from the path, query, form or JSON body, in that order. */
    fun param(name: String): String? = params[name] ?: query[name]?.firstOrNull() ?: form[name]
        ?: body.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun need(name: String) = param(name)?.takeIf { it.isNotBlank() } ?: fail(400, "Missing $name")
    fun long(name: String) = param(name)?.toLongOrNull()
    fun int(name: String) = param(name)?.toIntOrNull()
    fun bool(name: String) = param(name)?.toBoolean()
    fun list(name: String): List<String> = (query[name] ?: listOfNotNull(param(name))).flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }
    fun header(name: String): String? = req.getHeader(name)

    /** The Basic credentials: (username, password) or null. */
    val basic: Pair<String, String>? by lazy {
        val h = header("Authorization")?.takeIf { it.startsWith("Basic ") } ?: return@lazy null
        val text = try { String(Base64.getDecoder().decode(h.substring(6).trim()), Charsets.UTF_8) } catch (e: IllegalArgumentException) { return@lazy null }
        val i = text.indexOf(':')
        if (i < 0) null else text.substring(0, i) to text.substring(i + 1)
    }

    /** The session id of the credential (`username:_session_id|<id>`, as ApiClient.auth builds it), else of the SL-SessionId header. */
    val sessionId: String? get() = basic?.takeIf { it.second.startsWith("_session_id|") }?.second?.removePrefix("_session_id|") ?: header("SL-SessionId")

    /** The signed-in account: the session must exist and, in the credential form, belong to the named user. */
    val account: Account? by lazy {
        val state = server.state
        val b = basic?.takeIf { it.second.startsWith("_session_id|") }
        state.sessions[sessionId]?.let { state.accounts[it] }?.takeIf { b == null || b.first == it.handle }
    }
    fun me(): Account = account ?: fail(401, "Please sign in again")
}

// ---- small JSON builders ----

internal fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), toJson(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(toJson(it)) } }
    is Array<*> -> toJson(v.toList())
    else -> StubServer.gson.toJsonTree(v)
}

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().also { o -> pairs.forEach { (k, v) -> if (v != null) o.add(k, toJson(v)) } }

internal fun success(ok: Boolean = true) = obj("success" to ok)

internal fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
internal fun JsonObject.int(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt
internal fun JsonObject.dbl(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asDouble
internal fun JsonObject.arr(k: String): List<JsonObject> = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

/** Pages a list by the app's `offset` and `pagesize` parameters. */
internal fun <T> Call.page(items: List<T>): List<T> {
    val offset = (int("offset") ?: 0).coerceAtLeast(0)
    val size = (int("pagesize") ?: items.size).coerceAtLeast(0)
    return items.drop(offset).take(size)
}
