/*
 * Emits a single empty friend list to the receiving flow collector.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.FriendEntity
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<FriendEntity>>.emitEmptyFriendList() {
    emit(emptyList())
}
