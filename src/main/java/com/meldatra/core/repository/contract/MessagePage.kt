package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * 一页消息 + 可继续翻页的游标。
 *
 * @property messages 消息 Entity 列表
 * @property isEnd 是否已到达一端（无更多可加载）
 * @property cursor 不透明游标：作为下一次加载的 cursor 入参即可翻到下一页
 */
data class MessagePage(
    val messages: List<ChatMessageEntity>,
    val isEnd: Boolean,
    val cursor: Any? = null,
    /** 错误码，0 为默认值。 */
    val errCode: Int = 0,
    /** 锚点状态。 */
    val anchorState: AroundAnchorState = AroundAnchorState.UNKNOWN
)
