/*
 * Combines a failover target's stage, mechanism result, actual test result and failure into pass
 * flags.
 */
package com.meldatra.core.repository.contract

data class DomainFailoverCaseResult(
    val target: DomainFailoverTarget,
    val stage: DomainFailoverStage = DomainFailoverStage.READY,
    val mechanism: DomainFailoverMechanismResult? = null,
    val actual: DomainActualTestResult = DomainActualTestResult(),
    val failure: DomainFailoverTestFailure? = null,
) {
    /**
     * A null mechanism counts as not passed.
     */
    val mechanismPassed: Boolean
        get() = mechanism?.passed == true
    /**
     * Requires a passed mechanism, a successful restore, an actual status of PASSED and no
     * failure; any one missing makes it false.
     */
    val fullyPassed: Boolean
        get() = mechanismPassed && actual.status == DomainActualTestStatus.PASSED &&
            mechanism?.restoreSucceeded == true && failure == null
    val partiallyPassed: Boolean
        get() = false
}
