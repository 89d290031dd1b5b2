package com.meldatra.core.entity.kotlin

/**
 * 搜索结果类型枚举
 */
enum class SearchResultType {
    /**
     * A HEADER item is a section title row, not a matched result.
     */
    HEADER,        // 区域标题
    CONTACT,       // 联系人
    GROUP,         // 群聊
    CHAT_MESSAGE   // 聊天记录
}
