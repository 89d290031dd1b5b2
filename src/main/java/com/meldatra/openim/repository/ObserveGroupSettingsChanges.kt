package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun Flow<Any>.observeGroupSettingsChanges(): Flow<Any> = object : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        this@observeGroupSettingsChanges.collect(Collector(collector))
    }
}

// Forwards only conversation events to the downstream collector
private class Collector<T>(private val collector: FlowCollector<T>) : FlowCollector<Any> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any) {
        if (value is OpenIMEvent.Conversation) collector.emit(value as T)
    }
}
