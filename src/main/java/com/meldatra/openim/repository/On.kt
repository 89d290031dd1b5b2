package com.meldatra.openim.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the upstream values of type T, unchanged
internal inline fun <reified T> Flow<Any>.on(): Flow<T> = object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        this@on.collect { value -> if (value is T) collector.emit(value) }
    }
}
