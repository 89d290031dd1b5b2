/*
 * Opens media URLs through one shared DomainMediaHttpClient whose domain routing is delegated to
 * the OpenIM SDK. Each entry point ends in client.open or client.openInspecting, with a callback
 * that forwards any MediaFailure to DiagnosticFailureRecorder, tagged with a media kind and the
 * caller's URL. withStream adds coroutine support: it turns job cancellation into a
 * MediaRequestCancellation and runs the blocking I/O on Dispatchers.IO. download writes that
 * stream to a file.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.utils.DomainTelemetryRuntime
import io.openim.android.sdk.OpenIMClient
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.InternalCoroutinesApi
import okhttp3.HttpUrl
import timber.log.Timber

object OpenIMMediaTransport {
    /**
     * The router looks up the SDK instance on every call and does not cache it, so each snapshot
     * holds the SDK's current API and download domains, with null domains turned into empty
     * strings.
     */
    private val client = DomainMediaHttpClient(
        router = object : MediaDomainRouter {
            override fun snapshot(): MediaDomainSnapshot {
                val sdk = OpenIMClient.getInstance()
                return MediaDomainSnapshot(
                    api = sdk.apiDomain.orEmpty(),
                    download = sdk.fileDownloadDomain.orEmpty()
                )
            }

            // The arguments go to the SDK unchanged, and a null answer becomes an empty string.
            override fun next(operationID: String, type: String, failed: String, attempted: List<String>): String {
                return OpenIMClient.getInstance().getNextDomainForRequest(operationID, type, failed, attempted).orEmpty()
            }

            override fun report(operationID: String, type: String, base: String, success: Boolean) {
                OpenIMClient.getInstance().reportDomainRequestResult(operationID, type, base, success)
            }
        },
        onRoutingError = { stage, error ->
            Timber.tag("DomainMedia").w(error, "Domain routing %s unavailable", stage)
        },
        onDomainObservation = DomainTelemetryRuntime::media
    )

    /**
     * Failures are recorded as FILE. The caller owns the returned response and must close it, as
     * withStream does with use.
     */
    fun open(
        url: String,
        skipUrlResolve: Boolean = false,
        headers: Map<String, String> = emptyMap(),
        cancellation: MediaRequestCancellation = MediaRequestCancellation()
    ): MediaHttpResponse {
        return openAs(DiagnosticFailureRecorder.MediaKind.FILE, url, skipUrlResolve, headers, cancellation)
    }

    internal fun openAs(
        kind: DiagnosticFailureRecorder.MediaKind,
        url: String,
        skipUrlResolve: Boolean = false,
        headers: Map<String, String> = emptyMap(),
        cancellation: MediaRequestCancellation = MediaRequestCancellation()
    ): MediaHttpResponse {
        return client.open(url, skipUrlResolve, headers, cancellation, recordFailure(kind, url))
    }

    /**
     * Each request gets a new callback, so the recorded failure carries the URL exactly as the
     * caller passed it, along with the failure's domain type, attempted list and error.
     */
    private fun recordFailure(kind: DiagnosticFailureRecorder.MediaKind, url: String): (MediaFailure) -> Unit =
        { failure ->
            DiagnosticFailureRecorder.mediaFailed(
                kind,
                failure.domainType,
                failure.attempted,
                url,
                failure.error
            )
        }

    /**
     * Failures on this path are always recorded as IMAGE. The inspector is handed to the client
     * unchanged.
     */
    internal fun openInspecting(
        url: String,
        skipUrlResolve: Boolean,
        cancellation: MediaRequestCancellation,
        inspector: (HttpUrl) -> RedirectDecision
    ): MediaOpenResult {
        return client.openInspecting(
            url,
            skipUrlResolve,
            cancellation = cancellation,
            onFailure = recordFailure(DiagnosticFailureRecorder.MediaKind.IMAGE, url),
            inspector = inspector
        )
    }

    @OptIn(InternalCoroutinesApi::class)
    suspend fun <T> withStream(
        url: String,
        skipUrlResolve: Boolean = false,
        block: (InputStream) -> T
    ): T = withContext(Dispatchers.IO) {
        val cancellation = MediaRequestCancellation()
        // With onCancelling = true, the handler fires as soon as the job begins cancelling, even
        // while open is still blocked. With invokeImmediately = true, it runs at once if the job
        // is already cancelling. Only a non-null cause cancels the request.
        val job = currentCoroutineContext()[Job]?.invokeOnCompletion(
            onCancelling = true,
            invokeImmediately = true
        ) { error ->
            if (error != null) cancellation.cancel()
        }
        try {
            // If the coroutine is already cancelled, no request is started.
            currentCoroutineContext().ensureActive()
            open(url, skipUrlResolve, cancellation = cancellation).use { response -> block(response.stream) }
        } catch (error: Exception) {
            // Prefer reporting cancellation over the transport error when the job was cancelled mid-request
            currentCoroutineContext().ensureActive()
            throw error
        } finally {
            // Detaches the handler, so the job finishing later does nothing to a request that has
            // already completed.
            job?.dispose()
        }
    }

    /**
     * Any failure, including cancellation, deletes the target file before rethrowing, so no
     * partial file is left behind.
     */
    suspend fun download(url: String, file: File, skipUrlResolve: Boolean = false): File {
        try {
            withStream(url, skipUrlResolve) { stream ->
                file.outputStream().use { output -> stream.copyTo(output) }
            }
        } catch (error: Exception) {
            file.delete()
            throw error
        }
        return file
    }

    fun isRemote(url: String): Boolean =
        url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true)
}
