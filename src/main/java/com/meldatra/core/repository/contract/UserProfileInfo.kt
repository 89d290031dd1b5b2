/*
 * Holds a user's nickname, optional avatar and remark, and friend status.
 */
package com.meldatra.core.repository.contract

data class UserProfileInfo(
    val nickname: String,
    val faceURL: String?,
    val remark: String?,
    val isFriend: Boolean
)
