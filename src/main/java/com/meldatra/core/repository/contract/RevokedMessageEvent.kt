package com.meldatra.core.repository.contract

/** 消息被撤回时的事件通知 */
data class RevokedMessageEvent(
    val conversationID: String,
    val clientMsgID: String,
    val revokerNickname: String?,
    /** 撤回操作人的 userID */
    val revokerUserID: String? = null
)
