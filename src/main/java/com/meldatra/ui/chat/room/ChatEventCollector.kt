/*
 * Turns each chat room event from the view model into a UI reaction on the fragment it was given.
 * Events that end the room go to the fragment's showRoomClosedToast, each with its own message.
 * Quote and unread-jump events show a plain toast. A remote delete depends on whether the chat is
 * a group. The collector keeps no state, so a new instance for each collection is enough.
 */
package com.meldatra.ui.chat.room

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.FlowCollector

class ChatEventCollector(private val fragment: BaseChatFragment) :
    FlowCollector<BaseChatViewModel.ChatRoomEvent> {
    override suspend fun emit(value: BaseChatViewModel.ChatRoomEvent) {
        when (value) {
            is BaseChatViewModel.ChatRoomEvent.LeftGroup -> {
                fragment.showRoomClosedToast(StringResources.group_has_left)
            }
            is BaseChatViewModel.ChatRoomEvent.RemoteConversationDeleted -> handleRemoteConversationDeleted()
            is BaseChatViewModel.ChatRoomEvent.GroupDismissed -> {
                fragment.showRoomClosedToast(StringResources.chat_group_dismissed)
            }
            is BaseChatViewModel.ChatRoomEvent.RemovedFromGroup -> {
                fragment.showRoomClosedToast(StringResources.chat_removed_from_group)
            }
            is BaseChatViewModel.ChatRoomEvent.QuotedMessageDeleted -> {
                // The quote is cleared before the list refresh, so the refreshed list no longer
                // shows it. Both calls are skipped when messageListController is null, but the
                // toast still appears.
                fragment.messageListController?.clearQuote()
                fragment.messageListController?.refreshList()
                Utils.toast(fragment.getString(StringResources.chat_quoted_message_deleted))
            }
            is BaseChatViewModel.ChatRoomEvent.QuotedMessageDeletedInPlace -> {
                // Unlike QuotedMessageDeleted, this only shows the toast and leaves the quote and
                // the list as they are.
                Utils.toast(fragment.getString(StringResources.chat_quoted_message_deleted))
            }
            is BaseChatViewModel.ChatRoomEvent.QuotedMessageUnavailable -> {
                Utils.toast(fragment.getString(StringResources.chat_quoted_message_unavailable))
            }
            is BaseChatViewModel.ChatRoomEvent.UnreadJumpFailed -> {
                Utils.toast(fragment.getString(StringResources.chat_unread_jump_failed))
            }
        }
    }

    // Group chats show a closing toast; one-to-one chats return to the news screen.
    private fun handleRemoteConversationDeleted() {
        if (fragment.viewModel.isGroupChat()) {
            fragment.showRoomClosedToast(StringResources.chat_conversation_deleted_remotely)
        } else {
            // With inclusive false, this pops back to the news destination but keeps it on the
            // stack. If that destination is not on the back stack, nothing is popped.
            fragment.findNavController().popBackStack(ResourceIds.newsFragment, false)
        }
    }
}
