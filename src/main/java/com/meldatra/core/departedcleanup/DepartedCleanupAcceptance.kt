/*
 * Plain value carried by DepartedCleanupResult.Accepted, holding request id, operation id and
 * upper sequence.
 */
package com.meldatra.core.departedcleanup

data class DepartedCleanupAcceptance(
    val requestId: String,
    val operationId: String,
    val upperSeq: Long,
)
