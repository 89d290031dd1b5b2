package com.meldatra.core.remotediagnostic

/**
 * Result of packaging and uploading the SDK log for a task: the uploaded file's URL, a log that
 * could not be produced ([UploadLogFailure]) or an upload that failed ([UploadLogError]).
 */
sealed interface UploadLogResult {
    data class UploadLogSuccess(val url: String) : UploadLogResult
    data class UploadLogFailure(val reason: String) : UploadLogResult
    data class UploadLogError(val reason: String) : UploadLogResult
}
