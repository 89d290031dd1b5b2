/*
 * Collects the repository's state flow into a HistoryBoundaryCollector, suspending for as long as
 * that collection runs.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.IConversationHistoryRepository

/**
 * 订阅全局历史边界状态，仅处理当前活动 token 对应会话的边界推进。
 */
internal suspend fun observeHistoryBoundary(
  repository: IConversationHistoryRepository,
  model: BaseChatViewModel,
) {
  repository.state.collect(HistoryBoundaryCollector(model, repository))
}
