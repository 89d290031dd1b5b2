package com.meldatra.ui.chat.room

// 正在发送，或本地发送表中状态不为 2 的消息
internal fun BaseChatViewModel.isLocallyPending(id: String): Boolean =
    id in activeSendIds || localSendMessages[id]?.let { it.status != 2 } == true
