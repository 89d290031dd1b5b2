package com.meldatra.core.entity.kotlin

/**
 * Id, name and avatar of a group (search hits, a newly created group).
 */
data class GroupSimpleInfo(
    val groupId: Long = 0,
    val groupName: String? = null,
    val groupImg: String? = null,
)
