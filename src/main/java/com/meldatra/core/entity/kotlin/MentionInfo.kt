package com.meldatra.core.entity.kotlin

import kotlinx.serialization.Serializable

/**
 * Mention/@提醒信息数据类
 */
@Serializable
data class MentionInfo(
    val userId: Long,              // 用户 ID
    val username: String,          // 显示用户名
    val start: Int,                // 起始位置
    val end: Int,                  // 结束位置
    val openIMUserID: String = "", // OpenIM 用户 ID
    val wireNickname: String = "", // Wire nickname
)
