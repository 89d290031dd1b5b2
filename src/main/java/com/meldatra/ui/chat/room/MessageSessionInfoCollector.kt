package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity

class MessageSessionInfoCollector(private val chatFragment: BaseChatFragment) {
    // Ignores null sessions; otherwise lets the view model check group membership.
    suspend fun collect(value: MessageSessionEntity?) {
        value?.apply {
            // Under collectLatest, this call can be cancelled when the next session arrives.
            chatFragment.viewModel.confirmNotInGroup(this)
        }
    }
}
