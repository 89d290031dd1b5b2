package com.meldatra.ui.auth.forgot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤出值为2的flow
 */
private class ForgotPasswordFilterFlow(private val flow: Flow<Int>) : Flow<Int> {
    /**
     * Only values equal to 2 are passed on. All other values are dropped.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { uiState ->
            if (uiState == 2) {
                collector.emit(uiState)
            }
        }
    }
}
