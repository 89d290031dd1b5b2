package com.meldatra.core.entity.kotlin

/**
 * 全局搜索 - 搜索结果项
 */
data class SearchAllResult(
    val type: SearchResultType,
    val id: Long,
    val title: String,
    val subtitle: String? = null,
    val avatar: String? = null,
    val highlightText: String? = null,
    val matchedTags: List<String>? = null,
    val nickName: String = "",
    val remarkName: String = "",
    val matchedMembers: List<String>? = null,
    val chatSessionId: Long? = null,
    val groupId: Long? = null,
    val messageId: Long? = null,
    val messageCount: Int? = null,
    val singleMessage: String? = null,
    var messages: List<SearchResultDetail> = emptyList(),
    val originalData: Any? = null,
    val conversationID: String = ""
)
