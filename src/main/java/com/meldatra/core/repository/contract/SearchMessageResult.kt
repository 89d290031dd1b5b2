/*
 * Groups one conversation's search hits: display name, avatar, hit count, the matching messages
 * and their highlights.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Highlights default to empty, so a result can carry messages without any highlight data.
 */
data class SearchMessageResult(
    val conversationID: String,
    val showName: String,
    val faceURL: String,
    val messageCount: Int,
    /** 搜索结果消息列表 */
    val messages: List<ChatMessageEntity>,
    /** 每条消息的高亮信息 */
    val highlights: List<SearchHighlight> = emptyList()
)
