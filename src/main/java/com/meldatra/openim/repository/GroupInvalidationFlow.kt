/*
 * Turns the full event stream into exit reasons for a single groupId. Each collect call wraps the
 * collector in a GroupInvalidationCollector. The flow ends only when the source ends, so the
 * caller decides whether to stop after the first reason.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupExitReason
import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GroupInvalidationFlow(
    private val source: Flow<OpenIMEvent>,
    private val groupId: String
) : Flow<GroupExitReason> {
    override suspend fun collect(collector: FlowCollector<GroupExitReason>) {
        source.collect(GroupInvalidationCollector(collector, groupId))
    }
}
