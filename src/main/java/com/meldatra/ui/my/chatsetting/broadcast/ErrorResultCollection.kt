/*
 * Sends GateInvalidEvent values from the flow to an ErrorResultCollector bound to the fragment,
 * inside repeatOnLifecycle.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

/**
 * 错误处理收集 - repeatOnLifecycle 内部
 */
class ErrorResultCollection(
    private val flow: Flow<GateInvalidEvent>,
    private val fragment: BroadcastAssistantFragment,
) {
    suspend operator fun invoke() {
        // Plain collect finishes handling one event before it takes the next.
        flow.collect(ErrorResultCollector(fragment))
    }
}
