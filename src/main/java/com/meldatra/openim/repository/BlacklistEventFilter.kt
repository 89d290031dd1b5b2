/*
 * Narrows an untyped event stream to OpenIMEvent.Friend.Blacklist values, passing each match
 * unchanged to the wrapped collector.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

/** Forwards only blacklist change notifications. */
internal class BlacklistEventFilter(
    private val collector: FlowCollector<Any>,
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        // Other values are discarded without error, and nothing is kept between calls.
        if (value is OpenIMEvent.Friend.Blacklist) collector.emit(value)
    }
}
