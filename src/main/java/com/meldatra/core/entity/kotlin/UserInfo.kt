package com.meldatra.core.entity.kotlin

/**
 * The signed-in user's cached profile (SP_USER_INFO); [type] is the user type, [sex] 2 when unknown.
 */
data class UserInfo(
    val id: Long = 0L,
    val email: String? = null,
    val areaCode: String? = null,
    val phone: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val birthDay: String? = null,
    val sex: Int = 2,
    val signature: String? = null,
    val virtualId: String? = null,
    val type: Int = 1,
)
