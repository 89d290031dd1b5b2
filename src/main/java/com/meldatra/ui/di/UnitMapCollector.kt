/*
 * Collector that sends one Unit downstream for each Boolean, whether true or false.
 */
package com.meldatra.ui.di

import kotlinx.coroutines.flow.FlowCollector

/** 将上游事件映射为 [Unit] 后转发到下游的收集器。 */
class UnitMapCollector(private val collector: FlowCollector<Unit>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = collector.emit(Unit)
}
