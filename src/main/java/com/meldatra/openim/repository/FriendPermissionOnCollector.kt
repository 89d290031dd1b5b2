/*
 * Forwards only values that are OpenIMEvent.Group instances and drops null and other event kinds
 * silently, so downstream never receives null despite its nullable type.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.FlowCollector

/** Passes on group events only. */
internal class FriendPermissionOnCollector(
    private val collector: FlowCollector<OpenIMEvent.Group?>,
) : FlowCollector<OpenIMEvent?> {
    override suspend fun emit(value: OpenIMEvent?) {
        if (value is OpenIMEvent.Group) {
            collector.emit(value)
        }
    }
}
