/*
 * Filters group members by a case-insensitive substring query and pairs each kept member with its
 * other matching names as a subtitle.
 */
package com.meldatra.core.entity.kotlin

/**
 * 从搜索词命中的名字中提取副标题：排除显示名后，用 " · " 分隔
 */
fun GroupUser.matchedSecondaryText(query: String): String =
    matchingNames(query)
        .filter { it != displayName }
        .joinToString(" · ")

/**
 * 返回命中搜索词的名字（顺序：群备注>群昵称>原始昵称），去重
 */
fun GroupUser.matchingNames(query: String): List<String> {
    // A blank query yields no names, so searchRows keeps every member with an empty subtitle.
    if (query.isBlank()) return emptyList()
    // Null names are dropped, and a remark equal to the nickname appears only once.
    return listOfNotNull(remarkName, groupMemberName, userNickName)
        .filter { it.isNotBlank() && it.contains(query, ignoreCase = true) }
        .distinct()
}

fun List<GroupUser>.searchRows(query: String): List<GroupMemberSearchRow> =
    filter { query.isBlank() || it.matchingNames(query).isNotEmpty() }
        .map { GroupMemberSearchRow(it, it.matchedSecondaryText(query)) }
