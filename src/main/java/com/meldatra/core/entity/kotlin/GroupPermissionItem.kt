package com.meldatra.core.entity.kotlin

/**
 * The signed-in user's own entry in a group: the group nickname set for it.
 */
data class GroupPermissionItem(
    val groupId: Long = 0,
    val nickname: String? = null,
)
