/*
 * Forwards a value downstream only when it is a group-dismissed event; every other value,
 * including null, is dropped without emitting.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits only GroupDismissed events.
 */
class GroupDismissedFilterCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is OpenIMEvent.Group.Dismissed) collector.emit(value)
    }
}
