/*
 * Each member-status emission makes the chat adapter restyle its bubbles using the view model's
 * current selfRole.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

class GroupMemberStatusCollector(private val fragment: BaseChatFragment) : FlowCollector<Map<*, *>> {
    override suspend fun emit(value: Map<*, *>) {
        fragment.chatAdapter.setBubbleStyle(fragment.viewModel.selfRole)
    }
}
