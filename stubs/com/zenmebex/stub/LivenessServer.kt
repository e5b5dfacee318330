// Stand-in for the liveness API server, which is not in the tree: a small HTTP server on localhost that
// serves the paths chosen by OzLivenessApi and EventsApi (com.zenmebex.internal).
//   - checks the user and password from the settings and issues tokens (unsigned JWTs whose `sub` is the user);
//   - answers 401 {"error_code":6} when an access or refresh token has expired;
//   - keeps folders and media in memory, records analyses and moves them PROCESSING -> FINISHED;
//   - returns the results. The verdict is a plain stand-in (always SUCCESS, confidence 0): nothing here
//     does face liveness;
//   - accepts events and logs and keeps them (`events`, `logs`); answers the A/B flags with {}.
// Settings (system properties): liveness.server.port (0 = a free port), liveness.server.user,
// liveness.server.password, liveness.server.tokenTtl (seconds).
// The client sends the access token under a header whose name is hidden, so any header carrying a live
// token is taken.
package com.zenmebex.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LivenessServer private constructor(private val server: HttpServer) {

    private class Token(val user: String, val expiresAt: Long)
    private class Analysis(val id: String, val folderId: String, val item: JsonObject) { var polls = 0 }

    private val gson = Gson()
    private val user = System.getProperty("liveness.server.user", "user@localhost")
    private val password = System.getProperty("liveness.server.password", "password")
    private val ttlMs = System.getProperty("liveness.server.tokenTtl", "3600").toLong() * 1000
    private val accessTokens = ConcurrentHashMap<String, Token>()
    private val refreshTokens = ConcurrentHashMap<String, Token>()
    private val analyses = ConcurrentHashMap<String, Analysis>()

    /** folder id -> (media id -> bytes); folder payloads and media metadata as received. */
    val media = ConcurrentHashMap<String, MutableMap<String, ByteArray>>()
    val folders = ConcurrentHashMap<String, JsonElement>()
    val events = CopyOnWriteArrayList<JsonElement>()
    val logs = CopyOnWriteArrayList<JsonElement>()

    val port: Int get() = server.address.port
    val url: String get() = "http://localhost:$port/"

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/').split('/')
            val body = ex.requestBody.readBytes()
            val method = ex.requestMethod
            when {
                method == "POST" && path == listOf("api", "authorize", "auth") -> login(ex, body)
                method == "POST" && path == listOf("api", "authorize", "refresh") -> refresh(ex, body)
                authorised(ex) -> route(ex, method, path, body)
            }
        } catch (e: Exception) {
            reply(ex, 400, error(400, e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, method: String, path: List<String>, body: ByteArray) {
        when {
            method == "POST" && path == listOf("api", "folders") -> {
                val id = UUID.randomUUID().toString()
                folders[id] = JsonParser.parseString(String(body))
                media[id] = ConcurrentHashMap()
                reply(ex, 201, JsonObject().apply { addProperty("folder_id", id) })
            }
            method == "POST" && path.size == 4 && path[1] == "folders" && path[3] == "media" -> {
                val files = media[path[2]] ?: return reply(ex, 404, error(404, "no folder"))
                val id = UUID.randomUUID().toString()
                files[id] = body
                query(ex)["meta"]?.let { folders[path[2] + "/" + id] = JsonParser.parseString(it) }
                reply(ex, 201, JsonObject().apply {
                    addProperty("media_id", id)
                    addProperty("original_name", query(ex)["file_name"])
                })
            }
            method == "POST" && path.size == 4 && path[1] == "folders" && path[3] == "analyses" -> {
                if (!media.containsKey(path[2])) return reply(ex, 404, error(404, "no folder"))
                val ids = JsonArray()
                JsonParser.parseString(String(body)).asJsonArray.forEach {
                    val a = Analysis(UUID.randomUUID().toString(), path[2], it.asJsonObject)
                    analyses[a.id] = a
                    ids.add(result(a))
                }
                reply(ex, 201, ids)
            }
            method == "GET" && path.size == 3 && path[1] == "analyses" -> {
                val a = analyses[path[2]] ?: return reply(ex, 404, error(404, "no analysis"))
                a.polls++
                reply(ex, 200, result(a))
            }
            method == "GET" && path.size == 4 && path[1] == "folders" && path[3] == "analyses" ->
                reply(ex, 200, JsonObject().apply {
                    add("analyses", JsonArray().apply {
                        analyses.values.filter { it.folderId == path[2] }.forEach { add(result(it)) }
                    })
                })
            method == "GET" && path == listOf("api", "flags") -> reply(ex, 200, JsonObject())
            method == "POST" && path == listOf("api", "events") -> {
                events.add(JsonParser.parseString(String(body)))
                reply(ex, 200, JsonObject())
            }
            method == "POST" && path == listOf("api", "logs") -> {
                logs.add(JsonParser.parseString(String(body)))
                reply(ex, 200, JsonObject())
            }
            else -> reply(ex, 404, error(404, "no such path"))
        }
    }

    // An analysis is PROCESSING until it has been polled once, then FINISHED with the stand-in verdict.
    private fun result(a: Analysis) = JsonObject().apply {
        val done = a.polls > 0
        addProperty("analysis_id", a.id)
        addProperty("folder_id", a.folderId)
        add("type", a.item.get("type"))
        addProperty("state", if (done) "FINISHED" else "PROCESSING")
        if (done) {
            addProperty("resolution_status", "SUCCESS")
            addProperty("confidence_score", 0f)
            add("results_media", JsonArray().apply {
                a.item.getAsJsonArray("source_media")?.forEach { _ ->
                    add(JsonObject().apply {
                        addProperty("resolution", "SUCCESS")
                        add("type", a.item.get("type"))
                        addProperty("is_on_device", false)
                        addProperty("confidence_score", 0f)
                    })
                }
            })
        }
    }

    private fun login(ex: HttpExchange, body: ByteArray) {
        val credentials = JsonParser.parseString(String(body)).asJsonObject.getAsJsonObject("credentials")
        val email = credentials?.get("email")?.takeUnless { it.isJsonNull }?.asString
        val pass = credentials?.get("password")?.takeUnless { it.isJsonNull }?.asString
        if (email != user || pass != password) return reply(ex, 401, error(1, "wrong user or password"))
        reply(ex, 201, issue(email))
    }

    private fun refresh(ex: HttpExchange, body: ByteArray) {
        val token = JsonParser.parseString(String(body)).asJsonObject.get("refresh_token")?.asString
        val old = token?.let { refreshTokens.remove(it) }
        if (old == null || old.expiresAt < System.currentTimeMillis()) return reply(ex, 401, error(6, "token expired"))
        reply(ex, 201, issue(old.user))
    }

    private fun issue(name: String): JsonObject {
        val access = jwt(name)
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Token(name, System.currentTimeMillis() + ttlMs)
        refreshTokens[refresh] = Token(name, System.currentTimeMillis() + 2 * ttlMs)
        return JsonObject().apply {
            addProperty("access_token", access)
            addProperty("refresh_token", refresh)
            addProperty("user_id", name)
        }
    }

    private fun jwt(sub: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val payload = gson.toJson(mapOf("sub" to sub, "jti" to UUID.randomUUID().toString()))
        return enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." + enc.encodeToString(payload.toByteArray()) + "."
    }

    // Any header value that is (or ends in) an issued access token authorises the call.
    private fun authorised(ex: HttpExchange): Boolean {
        val token = ex.requestHeaders.values.flatten().map { it.substringAfterLast(' ') }.firstNotNullOfOrNull { accessTokens[it] }
        return when {
            token == null -> { reply(ex, 401, error(3, "not authorised")); false }
            token.expiresAt < System.currentTimeMillis() -> { reply(ex, 401, error(6, "token expired")); false }
            else -> true
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&')
        .filter { '=' in it }
        .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("error_code", code)
        addProperty("error_message", message)
    }

    private fun reply(ex: HttpExchange, status: Int, json: JsonElement) {
        val bytes = gson.toJson(json).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** Starts the server on localhost; [port] 0 takes a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = Integer.getInteger("liveness.server.port", 0)): LivenessServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return LivenessServer(http).also { s ->
                http.createContext("/") { s.handle(it) }
                http.start()
            }
        }
    }
}
