package com.meldatra.core.entity.kotlin

/** 逐目标 forward 结果。 */
data class ForwardTargetResult(
    val ok: Boolean,
    val errCode: Int,
    val sourceClientMsgID: String = "",
    val sourceSeq: Long = 0L,
    val batchID: String = "",
    val targetID: String = "",
    val targetConversationID: String = "",
    val targetConversationType: Int = 0,
    val mergedSourceIDs: List<String> = emptyList(),
    val retryAfterSeconds: Long? = null
)
