package com.meldatra.ui.search.chat

import com.meldatra.core.repository.contract.HighlightMatch

/**
 * One search hit in a chat message, with the search keyword and the matched text spans to
 * highlight.
 */
data class SearchChatMessageItem(
    val messageId: Long, // 消息ID
    val clientMsgID: String, // 客户端消息ID
    val userId: Long, // 用户ID
    val userAvatar: String, // 用户头像URL
    val userName: String, // 用户名
    val messageContent: String, // 消息内容
    val createTime: Long, // 创建时间
    val chatSessionId: Long, // 聊天会话ID
    val groupId: Long, // 群组ID
    val groupAvatar: String, // 群头像URL
    val groupName: String, // 群名称
    val keyword: String, // 搜索关键词
    val highlightMatches: List<HighlightMatch> // 高亮匹配的文本
)
