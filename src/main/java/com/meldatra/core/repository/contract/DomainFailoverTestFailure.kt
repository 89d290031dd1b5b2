/*
 * Eleven failure codes whose ordinals follow declaration order, so inserting or reordering
 * constants shifts any stored ordinal.
 */
package com.meldatra.core.repository.contract

enum class DomainFailoverTestFailure {
    UNAVAILABLE,
    LOGIN_REQUIRED,
    CORE_RESULT_INVALID,
    CORE_VALIDATION_FAILED,
    API_REQUEST_FAILED,
    WS_RECONNECT_TIMEOUT,
    FILE_UPLOAD_FAILED,
    FILE_DOWNLOAD_FAILED,
    FILE_CONTENT_MISMATCH,
    RESTORE_FAILED,
    SDK_CALL_FAILED
}
