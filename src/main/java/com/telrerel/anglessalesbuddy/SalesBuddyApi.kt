/*
 * Talks to a JSON-over-HTTP backend: register and login build credential bodies and turn the auth
 * reply into an ApiSession, while syncAll uploads each local record as its own POST under a bearer
 * token. Every request goes through post, which writes the body, reads the reply from the success
 * or error stream and throws unless the reply carries ok true. The public functions wrap that in
 * runCatching, so callers receive a Result instead of an exception.
 */
package com.telrerel.anglessalesbuddy

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object SalesBuddyApi {
    /**
     * The getter reads the system property on each access, so setting salesbuddy.url at runtime
     * redirects later requests; otherwise the built-in default is used.
     */
    private val BASE_URL get() = System.getProperty("salesbuddy.url", "https://sales.example/salesbuddy/api")

    fun register(name: String, email: String, password: String, company: String): Result<ApiSession> {
        val body = JSONObject()
            .put("name", name)
            .put("email", email)
            .put("password", password)
            .put("company", company)
        return auth("auth/register", body)
    }

    fun login(email: String, password: String): Result<ApiSession> {
        val body = JSONObject()
            .put("email", email)
            .put("password", password)
        return auth("auth/login", body)
    }

    fun syncAll(
        token: String,
        stores: List<Store>,
        catalogue: List<CatalogueProduct>,
        entries: List<VisitEntry>,
        documents: List<DocumentEntry>,
        chatGroups: List<ChatGroup>,
        chatMessages: List<ChatMessage>,
    ): Result<Unit> = runCatching {
        stores.forEach { store ->
            post(
                "stores",
                token,
                JSONObject()
                    .put("id", store.id)
                    .put("customer_number", store.id)
                    .put("name", store.name)
                    .put("manager_name", store.managerName)
                    .put("phone_number", store.phoneNumber),
                ignoreDuplicate = false,
            )
        }
        catalogue.forEach { product ->
            post(
                "products",
                token,
                JSONObject()
                    .put("id", product.id)
                    .put("sku", product.id)
                    .put("name", product.name)
                    .put("category", product.category)
                    .put("unit", product.unit)
                    .put("target_stock", product.targetStock),
                ignoreDuplicate = false,
            )
        }
        entries.forEach { entry ->
            val lines = JSONArray()
            entry.lines.forEach { line ->
                lines.put(
                    JSONObject()
                        .put("product_id", line.productId)
                        .put("previous_stock", line.previousStock)
                        .put("new_stock", line.newStock)
                        .put("target_stock", line.targetStock)
                )
            }
            post(
                "visits",
                token,
                JSONObject()
                    .put("id", entry.id)
                    .put("store_id", entry.storeId)
                    .put("visit_date", entry.visitDate)
                    .put("comment", entry.comment)
                    .put("lines", lines),
                ignoreDuplicate = true,
            )
        }
        documents.forEach { document ->
            post(
                "documents",
                token,
                JSONObject()
                    .put("id", document.id)
                    .put("type", document.type.name)
                    .put("document_date", document.date)
                    .put("reference", document.reference)
                    .put("file_or_link", document.fileOrLink)
                    .put("note", document.note),
                ignoreDuplicate = true,
            )
        }
        chatGroups.forEach { group ->
            post(
                "chat/groups",
                token,
                JSONObject()
                    .put("id", group.id)
                    .put("name", group.name),
                ignoreDuplicate = true,
            )
        }
        chatMessages.forEach { message ->
            post(
                "chat/messages",
                token,
                JSONObject()
                    .put("id", message.id)
                    .put("group_id", message.groupId)
                    .put("body", message.body),
                ignoreDuplicate = true,
            )
        }
    }

    private fun auth(path: String, body: JSONObject): Result<ApiSession> = runCatching {
        val response = post(path, null, body, ignoreDuplicate = false)
        // The user object, the token and the user id are required: a missing one throws and fails
        // the Result. Other fields fall back through optString, and company tries company_id
        // before a fixed default.
        val user = response.getJSONObject("user")
        ApiSession(
            token = response.getString("token"),
            expiresAt = response.optString("expires_at"),
            user = CompanyUser(
                id = user.getString("id"),
                name = user.optString("name"),
                email = user.optString("email"),
                company = user.optString("company", user.optString("company_id", "Northwind")),
            ),
        )
    }

    private fun post(
        path: String,
        token: String?,
        body: JSONObject,
        ignoreDuplicate: Boolean = false,
    ): JSONObject {
        // The timeouts are 15 seconds each. Only the auth calls pass a null token, so only they go
        // without an Authorization header.
        val connection = (URL("$BASE_URL/$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout = 15000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
        }
        // The body must be written and the writer closed before responseCode is read, because
        // reading the response code completes the request.
        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
            writer.write(body.toString())
        }

        // Non-2xx replies come from the error stream, so the server's error JSON is still parsed.
        // A null stream yields an empty string.
        val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        // A reply that is not a JSON object becomes an ok-false object holding the raw text. A
        // blank reply becomes "HTTP <code>" instead, so an empty 500 reply throws "HTTP 500".
        val json = runCatching { JSONObject(raw) }.getOrElse {
            JSONObject().put("ok", false).put("error", raw.ifBlank { "HTTP ${connection.responseCode}" })
        }

        // Success depends on the ok field, not the HTTP status, so a 200 reply without ok true
        // still throws. The message prefers detail over error.
        if (!json.optBoolean("ok")) {
            val detail = json.optString("detail")
            val error = json.optString("error", "Request failed")
            // Records the server already holds count as synced
            if (ignoreDuplicate && (
                    detail.contains("Duplicate entry", ignoreCase = true) ||
                        error.contains("Duplicate entry", ignoreCase = true)
                    )
            ) {
                // The duplicate match is a case-insensitive substring test on either field.
                return JSONObject().put("ok", true)
            }
            throw IllegalStateException(detail.ifBlank { error })
        }
        return json
    }
}
