package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal object ReadClearEntityMapper : (MessageSessionEntity) -> MessageSessionEntity {
    override fun invoke(it: MessageSessionEntity) = it.copy(unreadCount = 0)
}
