/*
 * Maps a stream of group exit reasons to a Unit stream, one Unit per reason. Each collect call
 * runs the source through a new ExitReasonCollector.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupExitReason
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExitReasonFlow(
    private val source: Flow<GroupExitReason>
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        source.collect(ExitReasonCollector(collector))
    }
}
