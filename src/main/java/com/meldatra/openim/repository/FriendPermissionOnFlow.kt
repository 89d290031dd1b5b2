/*
 * Narrows a stream of nullable OpenIMEvent values to group events by giving each collection a
 * FriendPermissionOnCollector, and each collect call starts its own collection of the upstream.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits group events only. */
internal class FriendPermissionOnFlow(
    private val flow: Flow<OpenIMEvent?>,
) : Flow<OpenIMEvent.Group?> {
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Group?>) {
        flow.collect(FriendPermissionOnCollector(collector))
    }
}
