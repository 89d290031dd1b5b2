/*
 * Turns group member snapshots into a user-ID-keyed map and, only when the map differs, publishes
 * it and reprocesses and re-emits the messages.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.common.memberSearch.GroupMemberNames
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class GroupMembersCollector(private val model: BaseChatViewModel) : FlowCollector<GroupMemberNames.State> {

    override suspend fun emit(value: GroupMemberNames.State) {
        // States without a snapshot are ignored, leaving the current map untouched.
        if (!value.hasSnapshot) {
            return
        }
        // If two members share a user ID, the later one wins.
        val map = value.members.associateBy { it.openIMUserID }
        if (model._groupMembersMap.value != map) {
            // The generation bump and the map swap happen together under the lock.
            synchronized(model.mentionNameLock) {
                model.mentionNameGeneration++
                model._groupMembersMap.value = map
            }
            model._messages.update { model.processMessages(it) }
            model.formatAndEmitMessages()
        }
    }
}
