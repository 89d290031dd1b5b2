/*
 * Wraps a flow so that collecting it passes every value through ObserveViewModelFilterCollector,
 * which forwards only some of them.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveViewModelFilter(
    private val flow: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(ObserveViewModelFilterCollector(collector))
    }
}
