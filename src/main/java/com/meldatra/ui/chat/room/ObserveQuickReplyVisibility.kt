/*
 * Drives the quick-reply button from a Boolean flow while the view is STARTED, and keeps it hidden
 * in guest channels and notification conversations.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend inline fun BaseChatFragment.observeQuickReplyVisibility(flowVisibility: Flow<Boolean>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flowVisibility.collect { visibility ->
            val value = visibility && !viewModel.isGuestChannel() && !viewModel.isNotificationConversation()
            setQuickReplyButtonVisibility(value)
        }
    }
}
