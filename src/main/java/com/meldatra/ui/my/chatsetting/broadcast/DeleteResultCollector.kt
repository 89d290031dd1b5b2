/*
 * Passes each DeleteResult that the flow emits to the fragment's handleDeleteResult, in the order
 * the values arrive.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.FlowCollector

/**
 * 删除结果收集
 */
class DeleteResultCollector(
    private val fragment: BroadcastAssistantFragment,
) : FlowCollector<DeleteResult> {
    override suspend fun emit(value: DeleteResult) {
        fragment.handleDeleteResult(value)
    }
}
