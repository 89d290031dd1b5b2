package com.meldatra.ui.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将 [Flow] 中的每个事件映射为 [Unit]，只保留"事件已触发"这一信号。
 *
 * 不关心 Boolean 本身是 true/false，只要上游发出就转成 `Unit`。
 */
class UnitMapFlow(private val upstream: Flow<Boolean>) : Flow<Unit> {
    /**
     * Each upstream emission yields exactly one Unit, and nothing is filtered here.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) = upstream.collect(UnitMapCollector(collector))
}
