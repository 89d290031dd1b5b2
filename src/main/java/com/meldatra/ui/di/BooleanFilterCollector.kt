/*
 * Collector that drops false values before they reach the wrapped collector.
 */
package com.meldatra.ui.di

import kotlinx.coroutines.flow.FlowCollector

/** 仅将 `true` 的 Boolean 值转发到下游的收集器。 */
class BooleanFilterCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False is swallowed, so downstream sees only true.
        if (value) collector.emit(value)
    }
}
