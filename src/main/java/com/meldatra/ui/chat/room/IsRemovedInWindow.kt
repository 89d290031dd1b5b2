package com.meldatra.ui.chat.room

/** 判定 messageId 是否已在本地被删除。 */
internal suspend fun BaseChatViewModel.isRemovedInWindow(messageId: String): Boolean =
    messageRepository.isRemovedLocally(conversationID, messageId)
