/*
 * Wraps an upstream flow of nullable group events so that each collection passes through
 * FriendPermissionMapNotNullCollector for one groupId and produces Unit ticks.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FriendPermissionMapNotNullFlow(
    private val flow: Flow<OpenIMEvent.Group?>,
    private val groupId: Long,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(FriendPermissionMapNotNullCollector(collector, groupId))
    }
}
