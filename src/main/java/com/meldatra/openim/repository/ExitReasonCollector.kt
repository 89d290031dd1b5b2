/*
 * Emits Unit for every GroupExitReason and discards which reason arrived, so downstream learns
 * only that an exit happened.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupExitReason
import kotlinx.coroutines.flow.FlowCollector

internal class ExitReasonCollector(
    private val collector: FlowCollector<Unit>
) : FlowCollector<GroupExitReason> {
    override suspend fun emit(value: GroupExitReason) {
        collector.emit(Unit)
    }
}
