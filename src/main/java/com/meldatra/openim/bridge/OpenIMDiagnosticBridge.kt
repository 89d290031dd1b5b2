package com.meldatra.openim.bridge

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import timber.log.Timber
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Typed Kotlin bridge to the OpenIM diagnostic extensions. The underlying Java Client
 * uses callbacks; the suspending `exportLogs` wraps it with `awaitOpenIM`.
 *
 * Feature-detection methods return `false` if the Client method is absent
 * or throws. Record failure is non-blocking by design.
 */
class OpenIMDiagnosticBridge(
    private val client: () -> Any = OpenIMClient::getInstance,
    private val recordQueue: Executor = newRecordQueue(),
) {

    fun supportsLogExport(): Boolean = quietly {
        (client() as OpenIMClient).supportsDiagnosticLogExport()
    }

    fun supportsFailureRecords(): Boolean = quietly {
        (client() as OpenIMClient).supportsDiagnosticFailureRecords()
    }

    fun setScope(scope: String): Boolean = quietly {
        (client() as OpenIMClient).setDiagnosticScope(scope)
    }

    /** Export recent diagnostic logs as returned by the SDK. */
    suspend fun exportLogs(sinceMs: Long, maxBytes: Long): String = awaitOpenIM { cb ->
        (client() as OpenIMClient).exportDiagnosticLogs(cb, sinceMs, maxBytes)
    }

    /**
     * Record a failure for later correlation. Non-blocking — silently drops
     * when the SDK doesn't expose the method (or when absent
     * on the classloader). Never throws into the caller. Bounded queue
     * discards overflow so noisy failures can't backpressure UI/network paths.
     */
    fun recordFailure(json: String) {
        // With the default executor, overflow is dropped silently by DiscardPolicy. The outer
        // catch covers an injected executor that rejects with a RuntimeException.
        try {
            recordQueue.execute {
                // Catching inside the task keeps a failing SDK call from killing the single worker
                // thread and from surfacing anywhere.
                try {
                    (client() as OpenIMClient).recordFailure(json)
                } catch (_: Exception) {
                } catch (_: LinkageError) {
                }
            }
        } catch (e: RuntimeException) {
            Timber.w("Failure record not queued: %s", e.javaClass.simpleName)
        }
    }

    suspend fun getFailureRecords(sinceMs: Long): String = awaitOpenIM { cb ->
        (client() as OpenIMClient).getFailureRecords(cb, sinceMs)
    }

    suspend fun flushFailureRecords(timeoutMs: Long): String = awaitOpenIM { cb ->
        (client() as OpenIMClient).flushFailureRecords(cb, timeoutMs)
    }

    /**
     * Upload a local log file through the SDK's file uploader, tagged with
     * [LOG_UPLOAD_CAUSE]. Returns the uploaded URL, or the raw SDK result
     * when it carries none.
     */
    suspend fun uploadLog(file: File, name: String): String {
        val putArgs = PutArgs(file.absolutePath).apply {
            this.name = name
            cause = LOG_UPLOAD_CAUSE
        }
        val result = awaitOpenIM<String> { cb ->
            (client() as OpenIMClient).uploadFile(cb, object : OnPutFileListener {}, putArgs)
        }
        // Unlike OpenIMFileUploader.upload, the extracted URL is returned without
        // OpenIMFileUrlResolver.
        return OpenIMFileUploader.extractUrl(result)
    }

    /**
     * LinkageError must be caught as well: an SDK build without the method throws
     * NoSuchMethodError, which is not an Exception. Both cases map to false.
     */
    private inline fun quietly(block: () -> Boolean): Boolean {
        return try {
            block()
        } catch (_: Exception) {
            false
        } catch (_: LinkageError) {
            false
        }
    }

    companion object {
        const val LOG_UPLOAD_CAUSE = "diaglog"
        private const val RECORD_QUEUE_CAPACITY = 256

        /**
         * One daemon thread with at most 256 pending records; a submission made while the queue is
         * full is dropped. The core timeout lets the thread exit after 30 s idle.
         */
        private fun newRecordQueue(): Executor = ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(RECORD_QUEUE_CAPACITY),
            { runnable ->
                Thread(runnable, "diagnostic-failure-record").apply { isDaemon = true }
            },
            ThreadPoolExecutor.DiscardPolicy(),
        ).also { it.allowCoreThreadTimeOut(true) }
    }
}
