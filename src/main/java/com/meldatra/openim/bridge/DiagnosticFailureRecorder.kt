package com.meldatra.openim.bridge

import com.google.gson.JsonObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import timber.log.Timber

/**
 * Records sanitized failures of message sends and media downloads and hands
 * each one, rendered as JSON, to the installed sink. Nothing is recorded
 * while no sink is installed.
 */
object DiagnosticFailureRecorder {
    enum class MediaKind(internal val type: String) {
        IMAGE("media_image"),
        VIDEO("media_video"),
        FILE("media_file"),
    }

    // Sample URLs longer than this are left out of the record.
    private const val MAX_SAMPLE_LENGTH = 512

    // Error code of a send rejected locally as a duplicate; never recorded.
    private const val LOCAL_DUPLICATE_SEND = 10204

    /** Code vocabulary of a media record. */
    internal fun mediaCode(error: IOException): String = when (error) {
        is MediaHttpException -> "HTTP_${error.statusCode}"
        is UnknownHostException -> "dns"
        is SSLException -> "tls"
        is InterruptedIOException -> "timeout"
        else -> "network"
    }

    /**
     * Maps a send failure to its record code, or null when it is not recorded
     * (a cancellation or a local duplicate send).
     */
    internal fun messageSendCode(error: Throwable): String? =
        if (error is CancellationException) {
            null
        } else if (error is OpenIMException) {
            // Example: errCode 500 gives "ERR_500", while 10204 gives null, so nothing is
            // recorded.
            error.errCode.takeIf { it != LOCAL_DUPLICATE_SEND }?.let { "ERR_$it" }
        } else {
            "local"
        }

    // Sends have no domain, so domainType is "none" rather than absent.
    private fun messageSend(code: String) {
        val sink = sink ?: return
        // Isolated per record: a failing record is dropped, never thrown.
        try {
            sink(JsonObject().apply {
                addProperty("type", "message_send")
                addProperty("domainType", NO_DOMAIN)
                // No host was contacted.
                addProperty("origin", "")
                addProperty("code", code)
            }.toString())
        } catch (e: Exception) {
            Timber.w("Failure record dropped: %s", e.javaClass.simpleName)
        }
    }

    fun messageSendFailed(error: Throwable) {
        messageSendCode(error)?.let { messageSend(it) }
    }

    /**
     * Uses code "timeout", the same code media records use for an InterruptedIOException.
     */
    fun messageSendTimedOut() = messageSend("timeout")

    /** Records only non-zero codes other than a local duplicate send. */
    fun messageSendFailed(errCode: Int) {
        // Zero counts as success here. The Throwable overload has no such check.
        if (errCode != 0 && errCode != LOCAL_DUPLICATE_SEND) {
            messageSend("ERR_$errCode")
        }
    }

    // Scheme, host and port only, without credentials, path, query or fragment.
    private fun origin(url: HttpUrl): String =
        url.newBuilder().username("").password("").encodedPath("/").query(null).fragment(null)
            .build().toString().trimEnd('/')

    private fun sample(url: String): String? {
        val parsed = url.toHttpUrlOrNull() ?: return null
        // Unlike origin, the path is kept. Credentials, query and fragment are dropped. An
        // unparseable URL yields null, and sampleURL is then omitted.
        val sanitized = parsed.newBuilder().username("").password("").query(null).fragment(null)
            .build().toString()
        // Length is checked after sanitizing, so a long query alone never excludes the sample.
        return sanitized.takeIf { it.length <= MAX_SAMPLE_LENGTH }
    }

    /**
     * Volatile so a sink installed on one thread is seen by recording threads.
     */
    @Volatile
    private var sink: ((String) -> Unit)? = null

    /**
     * Passing null uninstalls the sink and stops all recording.
     */
    internal fun install(sink: ((String) -> Unit)?) {
        DiagnosticFailureRecorder.sink = sink
    }

    /** Builds and delivers one record; a failure drops only that record. */
    private inline fun emit(build: () -> JsonObject) {
        // Read once into a local, so a concurrent install(null) cannot clear the sink between the
        // check and the call.
        val sink = sink ?: return
        try {
            sink(build().toString())
        } catch (e: Exception) {
            Timber.w("Failure record dropped: %s", e.javaClass.simpleName)
        }
    }

    internal fun mediaFailed(kind: MediaKind, domainType: String?, attempted: HttpUrl, sampleUrl: String, error: IOException) {
        emit {
            JsonObject().apply {
                addProperty("type", kind.type)
                // An unresolved domain is recorded as "none", not left absent.
                addProperty("domainType", domainType ?: NO_DOMAIN)
                // Only scheme, host and a non-default port remain, with no trailing slash.
                addProperty("origin", origin(attempted))
                addProperty("code", mediaCode(error))
                sample(sampleUrl)?.let { addProperty("sampleURL", it) }
            }
        }
    }

    private const val NO_DOMAIN = "none"
}
