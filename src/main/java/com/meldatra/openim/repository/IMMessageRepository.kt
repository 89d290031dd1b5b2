package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.openim.bridge.DiagnosticFailureRecorder
import com.meldatra.openim.recovery.ForegroundRecoveryCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import org.koin.java.KoinJavaComponent
import java.util.concurrent.CancellationException

private const val DROP_DELETED = "RepoDeleted"
private const val DROP_INBOX = "MessageInbox"
private const val DROP_NEW_MESSAGE = "RepoNewMessage"
private const val DROP_READ_RECEIPT = "RepoReadReceipt"
private const val DROP_REVOKED = "RepoRevoked"
private const val FORWARD_SEQ_POLL_MS = 500L
private const val FORWARD_SEQ_WAIT_MS = 10_000L
private const val MESSAGE_BATCH_LIMIT = 200
private const val MESSAGE_INBOX_CAPACITY = 1024
private const val RECALL_PREFLIGHT_MS = 3_500L


/**
 * Returns the socket check's result name, "unsupported" when the config lacks foreground recovery,
 * or "unavailable" when the check fails. Only cancellation of the calling job escapes.
 */
internal suspend fun defaultSocketHealthCheck(): String = try {
    if (!VChatCore.config().supportsForegroundRecovery()) return "unsupported"
    val recovery: ForegroundRecoveryCoordinator = KoinJavaComponent.get(ForegroundRecoveryCoordinator::class.java)
    recovery.requestSocketCheck().name
} catch (e: CancellationException) {
    // Only propagate cancellation when the calling job itself was cancelled.
    if (currentCoroutineContext()[Job]?.isActive == false) throw e
    "unavailable"
} catch (e: Exception) {
    "unavailable"
}


/**
 * Error codes of the targets that did not succeed, in input order; empty when every target
 * succeeded.
 */
internal fun failedForwardCodes(results: List<ForwardTargetResult>): List<Int> =
    results.filterNot { it.ok }.map { it.errCode }


/**
 * Runs block and records each failure code failedCodes extracts from its result. A thrown
 * exception is recorded once and rethrown, so failedCodes never runs.
 */
suspend fun <T> recordingForwardFailures(
    failedCodes: (T) -> Iterable<Int>,
    block: suspend () -> T,
): T {
    val result = try {
        block()
    } catch (e: Exception) {
        // An exception from the send is itself the failure: record it and rethrow.
        DiagnosticFailureRecorder.messageSendFailed(e)
        throw e
    }
    try {
        // Recording failures is best-effort; a throw here must not lose the
        // forward's return value.
        for (code in failedCodes(result)) {
            DiagnosticFailureRecorder.messageSendFailed(code)
        }
    } catch (e: Throwable) {
    }
    return result
}
