package com.meldatra.ui.chat.room

/** 判定消息是否已删除。 */
internal fun BaseChatViewModel.checkDeleted(messageId: String) = isDeletedMessage(messageId)
