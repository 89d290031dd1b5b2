package com.meldatra.ui.my

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector wrapper that filters events to only emit SelfInfoUpdated
 */
internal class SelfInfoUpdatedFilter(private val collector: FlowCollector<OpenIMEvent.User.SelfInfoUpdated>) : FlowCollector<Any> {
    /**
     * Other event types are dropped silently, so the wrapped collector sees only SelfInfoUpdated.
     */
    override suspend fun emit(value: Any) {
        if (value is OpenIMEvent.User.SelfInfoUpdated) {
            collector.emit(value)
        }
    }
}
