package com.meldatra.core.entity.kotlin

/**
 * 搜索结果行：群成员 + 次要命中信息（除显示名外命中的名字）
 */
data class GroupMemberSearchRow(
    val member: GroupUser,
    val secondaryText: String,
)
