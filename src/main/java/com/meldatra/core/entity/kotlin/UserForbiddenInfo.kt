package com.meldatra.core.entity.kotlin

/**
 * A group member's id and the name shown for it in that group.
 */
data class UserForbiddenInfo(
    val userID: String = "",
    val nickname: String? = null,
)
