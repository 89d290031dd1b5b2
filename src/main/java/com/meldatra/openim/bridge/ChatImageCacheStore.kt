package com.meldatra.openim.bridge

import io.sentry.instrumentation.file.SentryFileInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * This returns null instead of throwing when the file is missing or unreadable. The stream is
 * wrapped for Sentry file instrumentation.
 */
fun File.openIfReadable(): InputStream? = try {
    SentryFileInputStream.Factory.create(FileInputStream(this), this)
} catch (_: IOException) {
    null
} catch (_: SecurityException) {
    null
}

/**
 * The chat image cache on disk. Downloaded images are kept once per content hash under
 * `root/content`; a sender's own picked pictures under `root/local/<user>/<message>`. Aliases
 * (an image URL without its signature to the content hash that URL served) belong to the current
 * session and live under `sessionRoot/<session>`, so a retired session's aliases go with it.
 */
class ChatImageCacheStore(
    private val root: File,
    private val sessionRoot: File,
) {
    private val contentDir = File(root, "content")
    private val localDir = File(root, "local")
    @Volatile private var session: String = UUID.randomUUID().toString()

    /** Writes one downloaded image into the content area under its hash. */
    inner class ContentWriter internal constructor(private val hash: String) {
        /**
         * Copies [stream] to a temporary file and moves it into place; a short read fails with
         * [ChatImageStoreWriteException] that tells whether input was already consumed.
         */
        fun write(stream: InputStream, contentLength: Long): File {
            val target = contentPath(hash)
            val temp = File(target.parentFile, "${target.name}.${UUID.randomUUID()}.tmp")
            var consumed = false
            try {
                target.parentFile?.mkdirs()
                val written = temp.outputStream().use { out ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var total = 0L
                    while (true) {
                        val read = stream.read(buffer)
                        if (read < 0) break
                        consumed = true
                        out.write(buffer, 0, read)
                        total += read
                    }
                    total
                }
                if (contentLength >= 0 && written != contentLength) {
                    throw IOException("short image body: $written of $contentLength bytes")
                }
                if (!temp.renameTo(target) && !target.exists()) throw IOException("cannot store image $hash")
                return target
            } catch (failure: IOException) {
                throw ChatImageStoreWriteException("chat image write failed", failure, consumed)
            } finally {
                temp.delete()
            }
        }
    }

    private fun safeName(value: String): String = value.replace(Regex("[^A-Za-z0-9._-]"), "_")

    private fun contentPath(hash: String): File = File(contentDir, safeName(hash.trimStart('/')))

    private fun aliasDir(): File = File(sessionRoot, session)

    private fun aliasFile(aliasKey: String): File = File(aliasDir(), Integer.toHexString(aliasKey.hashCode()) + "_" + aliasKey.length)

    fun startSession(name: String) {
        session = safeName(name)
    }

    fun contentFile(hash: String): File? = contentPath(hash).takeIf { it.isFile && it.length() > 0L }

    fun openContent(hash: String): InputStream? = contentFile(hash)?.openIfReadable()

    fun contentWriter(hash: String): ContentWriter? = if (contentDir.isDirectory || contentDir.mkdirs()) ContentWriter(hash) else null

    /** Remembers that [aliasKey] served [hash], for the session current under [generation]. */
    fun putAlias(aliasKey: String, hash: String, generation: UUID?) {
        val file = aliasFile(aliasKey)
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText("${generation ?: ""}\n$aliasKey\n$hash")
        }
    }

    /** The hash [aliasKey] served in this session, when it was stored under the same [generation]. */
    fun alias(aliasKey: String, generation: UUID?): String? {
        val lines = runCatching { aliasFile(aliasKey).readLines() }.getOrNull() ?: return null
        if (lines.size < 3 || lines[1] != aliasKey || lines[0] != (generation?.toString() ?: "")) return null
        return lines[2]
    }

    fun putLocal(userID: String, clientMsgID: String, file: File) {
        val target = File(File(localDir, safeName(userID)), safeName(clientMsgID))
        target.parentFile?.mkdirs()
        file.copyTo(target, overwrite = true)
    }

    fun openLocal(userID: String, clientMsgID: String): InputStream? =
        File(File(localDir, safeName(userID)), safeName(clientMsgID)).takeIf { it.isFile }?.openIfReadable()

    fun clearContent() {
        contentDir.deleteRecursively()
        localDir.deleteRecursively()
    }

    fun clearAll() {
        clearContent()
        sessionRoot.deleteRecursively()
    }

    /**
     * Starts a new session at once and returns the step that deletes the old session's aliases;
     * that step throws [IOException] while they cannot be deleted yet, so it can be retried.
     */
    fun retireSession(): () -> Unit {
        val retired = aliasDir()
        session = UUID.randomUUID().toString()
        return {
            if (retired.exists() && !retired.deleteRecursively()) throw IOException("cannot delete $retired")
        }
    }

    private companion object {
        const val BUFFER_SIZE = 16 * 1024
    }
}