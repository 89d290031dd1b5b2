package com.meldatra.core.repository.contract

/** 搜索结果中一条消息的高亮信息 */
data class SearchHighlight(
    /** 对应消息的 clientID */
    val messageClientID: String,
    /** 匹配列表 */
    val matches: List<HighlightMatch>,
    /** 摘要文本 */
    val snippet: String
)
