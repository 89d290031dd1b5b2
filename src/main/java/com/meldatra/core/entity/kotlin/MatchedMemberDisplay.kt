package com.meldatra.core.entity.kotlin

/**
 * 匹配成员显示对象
 */
data class MatchedMemberDisplay(
    val userId: String,
    val displayName: String,
    val matchReason: Int
)
