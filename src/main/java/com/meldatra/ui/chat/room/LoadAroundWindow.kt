package com.meldatra.ui.chat.room

/** 加载以 seq 为中心的上下各 20 条消息。 */
internal suspend fun BaseChatViewModel.loadAroundWindow(seq: Long) =
    messageRepository.getMessagesAroundSeqWithSync(
        conversationID = conversationID,
        seq = seq,
        before = 20,
        after = 20,
    )
