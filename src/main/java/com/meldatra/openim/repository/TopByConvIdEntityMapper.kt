package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal class TopByConvIdEntityMapper(private val isPinned: Boolean) : (MessageSessionEntity) -> MessageSessionEntity {
    override fun invoke(it: MessageSessionEntity) = it.copy(isPinned = isPinned)
}
