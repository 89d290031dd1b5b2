/*
 * Narrows an untyped event stream to group events. Anything that is not an OpenIMEvent.Group is
 * dropped, and group events pass through unchanged.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GroupEventCollector(
    private val collector: FlowCollector<OpenIMEvent.Group>
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is OpenIMEvent.Group) {
            collector.emit(value)
        }
    }
}
