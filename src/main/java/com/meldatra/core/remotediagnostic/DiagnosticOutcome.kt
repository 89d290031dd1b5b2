/*
 * Result of one diagnostic run, keyed by task id: either a completed payload with optional log
 * details, or a failure reason.
 */
package com.meldatra.core.remotediagnostic

sealed interface DiagnosticOutcome {
    /**
     * Both outcomes carry it, so callers can read it without matching on the subtype.
     */
    val taskId: String

    /**
     * 诊断完成，携带载荷及日志文件信息。
     */
    data class Completed(
        override val taskId: String,
        val payload: RemoteDiagnosticPayload,
        val logFileUrl: String?,
        val logUnavailableReason: String?,
    ) : DiagnosticOutcome

    /**
     * 诊断失败，[failReason] 为失败原因。
     */
    data class Failed(
        override val taskId: String,
        val failReason: String,
    ) : DiagnosticOutcome
}
