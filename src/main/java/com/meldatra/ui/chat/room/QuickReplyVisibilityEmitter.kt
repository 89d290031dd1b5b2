/*
 * Wraps a fragment as a FlowCollector of Boolean and shows the quick-reply button only for true
 * values outside guest channels and notification conversations.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

inline class QuickReplyVisibilityEmitter(
    private val chatFragment: BaseChatFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = chatFragment.run {
        var visibility = value
        // True becomes false if either check holds; false stays false.
        visibility = visibility && !viewModel.isGuestChannel() && !viewModel.isNotificationConversation()
        setQuickReplyButtonVisibility(visibility)
    }
}
