/*
 * Forwards a value downstream only when its integer form equals 3 and drops all others.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveViewModelFilterCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A non-Number value throws ClassCastException. toInt truncates, so 3.7 also passes,
        // unchanged.
        val status = (value as Number).toInt()
        if (status != 3) {
            return
        }
        collector.emit(value)
    }
}
