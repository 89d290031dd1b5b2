package com.meldatra.core.entity.kotlin

/**
 * The signed-in user's cached profile (SP_USER_INFO); [type] is the user type.
 */
data class UserInfo(
    val type: Int = 1,
)
