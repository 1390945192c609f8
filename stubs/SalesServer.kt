// A stand-in for the company's sales server: answers SalesBuddyApi's calls from memory, on loopback.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import org.json.JSONObject

class SalesServer : AutoCloseable {
    private val users = mutableMapOf<String, JSONObject>()
    private val sessions = mutableSetOf<String?>()

    /** Records by path, then by id. */
    val tables = mutableMapOf<String, MutableMap<String, JSONObject>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/salesbuddy/api"

    init {
        server.createContext("/salesbuddy/api/") { exchange ->
            val body = JSONObject(exchange.requestBody.reader().readText())
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val (code, reply) = synchronized(this) { answer(exchange.requestURI.path.substringAfter("/api/"), token, body) }
            val bytes = reply.toString().toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(path: String, token: String?, body: JSONObject): Pair<Int, JSONObject> {
        val email = body.optString("email")
        when (path) {
            "auth/register" -> {
                if (email in users) return fail(409, "Email already registered")
                users[email] = body.put("id", "USER-${users.size + 1}")
                return signIn(body)
            }
            "auth/login" -> {
                val user = users[email]?.takeIf { it.getString("password") == body.optString("password") }
                return if (user == null) fail(401, "Wrong email or password") else signIn(user)
            }
        }
        if (token !in sessions) return fail(401, "Unauthorized")
        val table = tables.getOrPut(path) { linkedMapOf() }
        val id = body.getString("id")
        val parents = when (path) {
            "visits" -> body.getJSONArray("lines").let { lines ->
                (0 until lines.length()).map { "products" to lines.getJSONObject(it).getString("product_id") }
            } + ("stores" to body.getString("store_id"))
            "chat/messages" -> listOf("chat/groups" to body.getString("group_id"))
            else -> emptyList()
        }
        parents.firstOrNull { (parent, key) -> tables[parent]?.containsKey(key) != true }?.let { (parent, key) ->
            return fail(409, "Foreign key fails", "Cannot add $path '$id': no $parent '$key'")
        }
        if (path != "stores" && path != "products" && id in table) {
            return fail(409, "Duplicate", "Duplicate entry '$id' for key 'PRIMARY'")
        }
        table[id] = body
        return 200 to JSONObject().put("ok", true)
    }

    private fun signIn(user: JSONObject): Pair<Int, JSONObject> {
        val token = UUID.randomUUID().toString()
        sessions += token
        return 200 to JSONObject().put("ok", true).put("token", token).put("expires_at", Instant.now().plusSeconds(86400).toString())
            .put("user", JSONObject(user, arrayOf("id", "name", "email", "company")))
    }

    private fun fail(code: Int, error: String, detail: String = "") =
        code to JSONObject().put("ok", false).put("error", error).put("detail", detail)
}
