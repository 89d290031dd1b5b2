/*
 * Outcome of one traced API call: its labels, first and last host, duration, success or
 * cancellation, and nullable failure details.
 */
package com.meldatra.openim.bridge

data class ApiTraceResult(
    val labels: ApiTraceLabels,
    val initialHost: String?,
    val finalHost: String?,
    val durationMs: Long,
    val success: Boolean,
    val cancelled: Boolean,
    val failureKind: ApiFailureKind?,
    val errorCode: Int?,
)
