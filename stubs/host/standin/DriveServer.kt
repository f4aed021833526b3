// Stand-in for the Google Drive server: a small HTTP server on 127.0.0.1 that does for real the part of Drive's v3 API
// that Drive.kt uses: the multipart upload into appDataFolder, the list by name newest first, the download by id
// (alt=media) and the delete by id. Each request needs a Bearer token, and the files of each token are kept apart.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

class DriveServer {
    class File(val id: String, val name: String, val modifiedTime: Instant, val content: String)

    /** The files each token holds. */
    val files = mutableMapOf<String, MutableList<File>>()
    private var lastId = 0
    private var lastTime = Instant.EPOCH
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val address get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { ex -> ex.use { synchronized(this) { answer(it) } } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        // Any Bearer string is accepted here, unlike Drive, which checks the token. A new token
        // simply starts with no files.
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?: return send(ex, 401, """{"error":"no token"}""")
        val mine = files.getOrPut(token) { mutableListOf() }
        val path = ex.requestURI.path
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val id = path.removePrefix("/drive/v3/files/")
        when {
            ex.requestMethod == "POST" && path == "/upload/drive/v3/files" && query["uploadType"] == "multipart" -> {
                val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
                val parts = String(ex.requestBody.readAllBytes(), Charsets.UTF_8).split("--$boundary")
                    .drop(1).dropLast(1).map { it.substringAfter("\r\n\r\n").removeSuffix("\r\n") }
                val meta = JSONObject(parts[0])
                // Drive also takes uploads into ordinary folders, but here any parent other than
                // appDataFolder gets 400.
                if (meta.optJSONArray("parents")?.optString(0) != "appDataFolder") return send(ex, 400, """{"error":"parents"}""")
                lastTime = maxOf(Instant.now(), lastTime.plusMillis(1))
                val f = File("file${++lastId}", meta.getString("name"), lastTime, parts[1])
                mine += f
                send(ex, 200, JSONObject().put("id", f.id).toString())
            }
            ex.requestMethod == "GET" && path == "/drive/v3/files" -> {
                // Only the name term of q is read, whereas Drive applies the rest of the query as
                // well.
                val name = Regex("name='([^']*)'").find(query["q"] ?: "")?.groupValues?.get(1)
                val found = mine.filter { name == null || it.name == name }.sortedByDescending { it.modifiedTime }
                    .take(query["pageSize"]?.toInt() ?: 100)
                val list = JSONArray(found.map { JSONObject().put("id", it.id).put("modifiedTime", it.modifiedTime.toString()) })
                send(ex, 200, JSONObject().put("files", list).toString())
            }
            ex.requestMethod == "GET" && query["alt"] == "media" ->
                mine.find { it.id == id }?.let { send(ex, 200, it.content) } ?: send(ex, 404, """{"error":"not found"}""")
            ex.requestMethod == "DELETE" ->
                if (mine.removeIf { it.id == id }) send(ex, 204, null) else send(ex, 404, """{"error":"not found"}""")
            else -> send(ex, 400, """{"error":"not offered"}""")
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String?) {
        val b = body?.toByteArray(Charsets.UTF_8)
        ex.sendResponseHeaders(code, b?.size?.toLong() ?: -1)
        if (b != null) ex.responseBody.write(b)
    }
}
