/*
 * Contract for running domain failover test cases by type, with progress reported as case results
 * through an optional callback.
 */
package com.meldatra.core.repository.contract

interface IDomainFailoverTestRunner {
    val isAvailable: Boolean

    fun targetFor(type: DomainFailoverType): DomainFailoverTarget?

    suspend fun run(
        type: DomainFailoverType,
        onProgress: (DomainFailoverCaseResult) -> Unit = {},
    ): DomainFailoverCaseResult
}
