/*
 * Collects friend online states from a flow, formats each one and writes the result into the view
 * model's _friendOnlineStatus.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.FriendOnlineState
import com.meldatra.core.utils.OnlineStatusFormatter
import kotlinx.coroutines.flow.FlowCollector

/**
 * 好友狀態收集器
 */
class FriendOnlineStateCollector(
    private val viewModel: BaseChatViewModel
) : FlowCollector<FriendOnlineState> {

    suspend fun updateOnlineState(state: FriendOnlineState) {
        // 使用共用工具類格式化在線狀態
        val formattedStatus = OnlineStatusFormatter.formatOnlineStatus(state)
        // Each new state overwrites the previous status.
        viewModel._friendOnlineStatus.value = formattedStatus
    }

    override suspend fun emit(value: FriendOnlineState) {
        // Flow collection and direct calls share this single update path.
        updateOnlineState(value)
    }
}
