/*
 * Turns nullable group events into bare Unit signals and forwards each match straight to the
 * wrapped collector, so a consumer learns only that something about one group changed. It keeps no
 * state between events.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.FlowCollector

/** Emits [Unit] for group and member events of [groupId], or for those without a group id. */
internal class FriendPermissionMapNotNullCollector(
    private val collector: FlowCollector<Unit>,
    private val groupId: Long,
) : FlowCollector<OpenIMEvent.Group?> {
    override suspend fun emit(value: OpenIMEvent.Group?) {
        // A null value, JoinedDeleted, Dismissed and any other Group subtype fall to the else
        // branch and emit nothing. Matching compares strings: groupId 42 becomes "42", so an event
        // id of "042" is skipped, while a null info or null id always passes.
        when (value) {
            is OpenIMEvent.Group.InfoChanged ->
                if (value.info?.groupID == null || value.info.groupID == groupId.toString()) {
                    collector.emit(Unit)
                }
            is OpenIMEvent.Group.Member.Added ->
                if (value.info?.groupID == null || value.info.groupID == groupId.toString()) {
                    collector.emit(Unit)
                }
            is OpenIMEvent.Group.Member.Deleted ->
                if (value.info?.groupID == null || value.info.groupID == groupId.toString()) {
                    collector.emit(Unit)
                }
            is OpenIMEvent.Group.Member.InfoChanged ->
                if (value.info?.groupID == null || value.info.groupID == groupId.toString()) {
                    collector.emit(Unit)
                }
            is OpenIMEvent.Group.JoinedAdded ->
                if (value.info?.groupID == null || value.info.groupID == groupId.toString()) {
                    collector.emit(Unit)
                }
            else -> Unit
        }
    }
}
