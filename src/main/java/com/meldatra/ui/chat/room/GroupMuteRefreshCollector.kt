package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

private class GroupMuteRefreshCollector(
    private val chat: BaseChatFragment,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Events for other rooms, or while not in a group chat, are ignored.
        if (chat.viewModel.isGroupChat() &&
            value == chat.viewModel.roomGroupId.toString()
        ) {
            chat.viewModel.refreshMuteStatus()
        }
    }
}
