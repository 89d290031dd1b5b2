/*
 * Collects delete results with collectLatest and hands each one to the fragment; it runs inside a
 * repeatOnLifecycle block.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * 删除结果收集 - repeatOnLifecycle 内部
 */
class DeleteResultLatestCollection(
    private val flow: Flow<DeleteResult>,
    private val fragment: BroadcastAssistantFragment,
) {
    suspend operator fun invoke() {
        // If a newer value arrives before the block for an older value finishes, collectLatest
        // cancels that older block.
        flow.collectLatest { value -> fragment.handleDeleteResult(value) }
    }
}
