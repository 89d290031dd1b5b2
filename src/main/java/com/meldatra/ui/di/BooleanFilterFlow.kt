package com.meldatra.ui.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 仅放行 [Flow] 中为 `true` 的 Boolean 值。 */
class BooleanFilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Each collect wraps a new filtering collector, so every subscriber gets its own upstream
     * collection.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(BooleanFilterCollector(collector))
}
