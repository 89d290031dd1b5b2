package com.meldatra.ui.chat.room

import chatlist.ChatListItem
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.ui.chat.room.BaseChatViewModel.MultiSelectActions

/**
 * Selection-state source for multi-select toolbar actions. Forwarding is disabled when any
 * selected message is burn-after-reading or not selectable for forwarding.
 */
internal object MultiSelectActionsSelector {
    fun invokeWithSelection(
        selectedClientIds: List<String>,
        allMessages: List<ChatListItem>,
    ): MultiSelectActions {
        if (selectedClientIds.isEmpty()) return MultiSelectActions()
        val selectedMessages: List<ChatMessageEntity> = allMessages
            .filterIsInstance<ChatListItem.MessageItem>()
            .filter { it.message.clientMsgID in selectedClientIds }
            .map { it.message }
        val hasBurn = selectedMessages.any { it.isMessageBurn }
        return MultiSelectActions(
            canDelete = selectedMessages.isNotEmpty(),
            canForward = selectedMessages.isNotEmpty() &&
                !hasBurn &&
                selectedMessages.all { it.isSelectableForForward },
        )
    }
}
