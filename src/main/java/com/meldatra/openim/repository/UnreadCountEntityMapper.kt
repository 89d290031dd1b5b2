package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal class UnreadCountEntityMapper(private val unreadCount: Long) : (MessageSessionEntity) -> MessageSessionEntity {
    override fun invoke(it: MessageSessionEntity) = it.copy(unreadCount = unreadCount.toInt())
}
