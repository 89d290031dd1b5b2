/*
 * Narrows an untyped event stream to self-info updates. It passes each SelfInfoUpdated value to
 * the wrapped collector and drops every other value, including null.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards only SelfInfoUpdated events to the wrapped collector.
internal class SelfInfoUpdatedFilter(
    private val collector: FlowCollector<OpenIMEvent.User.SelfInfoUpdated>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value !is OpenIMEvent.User.SelfInfoUpdated) return
        collector.emit(value)
    }
}
