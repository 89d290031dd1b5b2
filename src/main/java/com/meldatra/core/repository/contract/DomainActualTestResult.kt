/*
 * Outcome of an actual domain test, defaulting to NOT_RUN with no uploaded object left behind.
 */
package com.meldatra.core.repository.contract

data class DomainActualTestResult(
    val status: DomainActualTestStatus = DomainActualTestStatus.NOT_RUN,
    val uploadedObjectMayRemain: Boolean = false,
)
