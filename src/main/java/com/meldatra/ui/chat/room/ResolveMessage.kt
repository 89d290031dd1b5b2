package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

/** 按 SDK 记录的 readStamp 计算已显示消息的 burn 时间，已过期则返回 null。 */
internal fun BaseChatViewModel.resolveMessage(
    shown: ChatMessageEntity,
    sdk: ChatMessageEntity,
): ChatMessageEntity? {
    // The copy is marked read so the burn time applies; `shown` itself is left unchanged.
    val burnNow = applyBurnReadTime(shown.copy(isRead = true), sdk.readStamp)
    return if (isBurnExpiredNow(burnNow)) null else burnNow
}
