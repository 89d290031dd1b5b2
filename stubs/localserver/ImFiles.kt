// Stand-in for the IM server's file store and HTTP API: a tiny HTTP server on 127.0.0.1, started on first use.
package localserver

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

internal class StoredFile(val name: String, val bytes: ByteArray)

object ImFiles {
    private val files = ConcurrentHashMap<String, StoredFile>()
    @Volatile private var server: ServerSocket? = null

    /** http://127.0.0.1:<port>, the one address of the IM API, uploads and downloads. */
    val baseUrl: String
        get() = "http://127.0.0.1:" + start().localPort

    @Synchronized
    private fun start(): ServerSocket {
        server?.let { return it }
        val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        Thread({
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                // a client that hangs up before the answer is written ends only its own connection
                Thread({ client.use { try { serve(it) } catch (e: java.io.IOException) { } } }, "im-http-conn").apply { isDaemon = true }.start()
            }
        }, "im-http").apply { isDaemon = true }.start()
        return socket
    }

    /** Stores the bytes of [path] and returns the URL they are served at. */
    fun upload(path: String, name: String? = null): String {
        val f = File(path)
        if (!f.isFile) throw ImError(ImServer.ERR_ARGS, "no such file: $path")
        return store(f.readBytes(), name?.takeIf { it.isNotBlank() }?.substringAfterLast('/') ?: f.name)
    }

    fun store(bytes: ByteArray, name: String): String {
        val id = ImServer.newID("f")
        files[id] = StoredFile(name, bytes)
        return "$baseUrl/files/$id/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")
    }

    /** The bytes behind a URL this store gave out, or null. */
    fun read(url: String): ByteArray? = files[url.substringAfter("/files/", "").substringBefore('/')]?.bytes

    private fun readLine(input: InputStream): String? {
        val out = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (out.size() == 0) null else out.toString("UTF-8")
            if (b == '\n'.code) return out.toString("UTF-8").trimEnd('\r')
            out.write(b)
        }
    }

    private fun serve(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        val requestLine = readLine(input) ?: return
        val (method, target) = requestLine.split(" ").let { (it.getOrNull(0) ?: "") to (it.getOrNull(1) ?: "/") }
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine(input) ?: break
            if (line.isEmpty()) break
            val i = line.indexOf(':')
            if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
        }
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        val body = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = input.read(body, read, length - read)
            if (n < 0) break
            read += n
        }
        val path = target.substringBefore('?')
        val out = socket.getOutputStream()
        fun respond(code: Int, type: String, bytes: ByteArray, extra: String = "") {
            val status = when (code) { 200 -> "OK"; 206 -> "Partial Content"; 401 -> "Unauthorized"; else -> "Not Found" }
            out.write(("HTTP/1.1 $code $status\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\n" +
                "Accept-Ranges: bytes\r\n${extra}Connection: close\r\n\r\n").toByteArray())
            if (method != "HEAD") out.write(bytes)
            out.flush()
        }
        if (path.startsWith("/files/")) {
            val f = files[path.removePrefix("/files/").substringBefore('/')]
                ?: return respond(404, "text/plain", "not found".toByteArray())
            // A suffix range such as bytes=-500 has no start, so this stub sends the whole file
            // with 200, where HTTP reads it as the last 500 bytes and answers 206. A start at or
            // past the end of the file also gets the whole file with 200 here, where HTTP calls
            // for 416.
            val range = headers["range"]?.removePrefix("bytes=")?.split("-")
            val start = range?.getOrNull(0)?.toLongOrNull()
            if (start != null && start < f.bytes.size) {
                val end = (range.getOrNull(1)?.toLongOrNull() ?: (f.bytes.size - 1L)).coerceAtMost(f.bytes.size - 1L)
                return respond(206, contentType(f.name), f.bytes.copyOfRange(start.toInt(), end.toInt() + 1),
                    "Content-Range: bytes $start-$end/${f.bytes.size}\r\n")
            }
            return respond(200, contentType(URLDecoder.decode(f.name, "UTF-8")), f.bytes)
        }
        legalPages[path]?.let { (title, text) ->
            return respond(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title>" +
                "</head><body><h1>$title</h1><p>$text</p></body></html>").toByteArray())
        }
        val owner = ImServer.tokenOwner(headers["token"])
            ?: return respond(401, "application/json", "{\"errCode\":1501,\"errMsg\":\"token invalid\"}".toByteArray())
        val json = ImServer.api(owner, path, String(body, Charsets.UTF_8))
            ?: return respond(404, "application/json", "{\"errCode\":404,\"errMsg\":\"no such api\"}".toByteArray())
        respond(200, "application/json", json.toByteArray())
    }

    /** The legal pages the register screen opens (business domain + path), each a plain page: title and text. */
    private val legalPages = mapOf(
        "/legal/privacy-policy" to ("Privacy Policy" to "Your account, profile, messages and files are kept in this server's memory " +
            "while it runs, to deliver them to the people you chat with; nothing is passed to anyone else."),
        "/legal/user-agreement" to ("User Agreement" to "By registering you agree to use this chat service lawfully and to respect " +
            "the people you chat with. The service comes as it is, with no guarantee."),
    )

    private fun contentType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        "m4a", "aac" -> "audio/aac"
        "mp3" -> "audio/mpeg"
        "txt", "log" -> "text/plain"
        else -> "application/octet-stream"
    }
}

/** The IM server's HTTP API that the app calls directly; null for a path it does not serve. */
internal fun ImServer.api(owner: String, path: String, body: String): String? {
    fun ok(data: Any?) = gson.toJson(mapOf("errCode" to 0, "errMsg" to "", "data" to data))
    return when (path) {
        "/msg/get_server_time" -> ok(mapOf("serverTime" to now()))
        "/group/get_new_member_cooldown_capability" -> ok(mapOf("newMemberCooldownEnabled" to true))
        "/conversation/get_conversation" -> tx {
            @Suppress("UNCHECKED_CAST")
            val req = gson.fromJson(body, Map::class.java) as? Map<String, Any?> ?: emptyMap()
            val convID = req["conversationID"] as? String
            val c = convID?.let { conversations[it] }
            if (c == null || req["ownerUserID"] != owner) {
                gson.toJson(mapOf("errCode" to ImServer.ERR_NOT_FOUND, "errMsg" to "conversation not found"))
            } else {
                ok(mapOf("conversation" to mapOf("conversationID" to c.id, "ownerUserID" to owner,
                    "isPrivateChat" to c.isPrivateChat, "burnDuration" to c.burnDuration)))
            }
        }
        else -> null
    }
}
