/*
 * Copies each emitted long into the repository's ledgerVersion, so the latest emission wins.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.flow.FlowCollector

private class LedgerVersionCollector(
    private val repository: IMMessageRepository,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        repository.ledgerVersion.value = value
    }
}
