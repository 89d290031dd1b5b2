package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal class NotDisturbByConvIdEntityMapper(private val recvMsgOpt: Int) : (MessageSessionEntity) -> MessageSessionEntity {
    override fun invoke(it: MessageSessionEntity) = it.copy(recvMsgOpt = recvMsgOpt)
}
