package com.meldatra.core.remotediagnostic

/**
 * Server reply to a diagnostic report: accepted, or refused with an error code (-1 when no reply
 * could be read).
 */
sealed interface ReportResult {
    data object ReportSuccess : ReportResult
    data class ReportError(val errCode: Int) : ReportResult
}
