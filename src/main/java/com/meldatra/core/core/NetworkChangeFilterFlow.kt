/*
 * Exposes a Boolean flow that collects the wrapped flow through NetworkChangeFilterCollector, so
 * collectors downstream receive only true values.
 */
package com.meldatra.core.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NetworkChangeFilterFlow(
    private val flow: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(NetworkChangeFilterCollector(collector))
    }
}
