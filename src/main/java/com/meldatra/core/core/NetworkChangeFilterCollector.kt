/*
 * Wraps a Boolean flow collector and forwards only true values to it, dropping every false.
 */
package com.meldatra.core.core

import kotlinx.coroutines.flow.FlowCollector

class NetworkChangeFilterCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
