package com.meldatra.core.database.entity

/**
 * 已处理撤回消息记录
 */
data class ProcessedDeletedMessageEntity(
    val messageId: Long,
    val sessionId: Long,
    val groupId: Long,
    val ownerId: Long,
    val processedTime: Long
)
