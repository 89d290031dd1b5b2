/*
 * Watches every event for the point where one group is dismissed or the user is removed from it,
 * and emits the matching GroupExitReason; events about other groups are ignored.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupExitReason
import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GroupInvalidationCollector(
    private val collector: FlowCollector<GroupExitReason>,
    private val groupId: String
) : FlowCollector<OpenIMEvent> {
    override suspend fun emit(value: OpenIMEvent) {
        val reason = when (value) {
            is OpenIMEvent.Group.Dismissed -> {
                // Dismissed maps to DISMISSED and JoinedDeleted maps to KICKED; a null info or a
                // different groupID gives null.
                if (value.info?.groupID == groupId) GroupExitReason.DISMISSED else null
            }

            is OpenIMEvent.Group.JoinedDeleted -> {
                if (value.info?.groupID == groupId) GroupExitReason.KICKED else null
            }

            else -> null
        }
        // A null reason emits nothing, so the downstream collector only hears about this group.
        reason?.let { collector.emit(it) }
    }
}
