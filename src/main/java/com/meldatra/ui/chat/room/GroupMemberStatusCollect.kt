/*
 * Feeds every member-status map from the flow into a GroupMemberStatusCollector until the flow
 * completes.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow

class GroupMemberStatusCollect(private val flow: Flow<Map<*, *>>, private val fragment: BaseChatFragment) {
    suspend fun collect() {
        flow.collect(GroupMemberStatusCollector(fragment))
    }
}
