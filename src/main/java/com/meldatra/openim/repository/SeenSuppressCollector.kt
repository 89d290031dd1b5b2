/*
 * Tracks the last Long value seen. Whenever a new value differs from it, the collector suppresses
 * send results for every ID in pendingSuppress.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class SeenSuppressCollector(
    private val seen: Ref.ObjectRef<Long?>,
    private val repository: IMMessageRepository
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        val previous = seen.element
        // The first value only primes seen, and repeats trigger nothing; for 3, 3, 4 the flush
        // happens once, at 4.
        if (previous != null && value != previous) {
            // toList copies the IDs first, so removing them inside the loop does not alter the
            // collection being iterated.
            repository.pendingSuppress.toList().forEach { id ->
                repository.suppressSendResult(id)
                repository.pendingSuppress.remove(id)
            }
        }
        seen.element = value
    }
}
