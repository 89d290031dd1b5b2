/*
 * Friend row for an owner, with a display name that prefers a non-blank remark.
 */
package com.meldatra.core.database.entity

data class FriendEntity(
    val ownerUserID: String,
    val userID: String,
    val nickname: String,
    val faceURL: String?,
    val gender: Int = 0,
    val remark: String?,
    val ex: String? = null,
    val createTime: Long = 0L,
    val addSource: Int = 0,
    val operatorUserID: String? = null,
    val sortChar: String = "#"
) {
    /**
     * A blank remark such as "  " falls back to nickname.
     */
    fun getDisplayName(): String = remark?.takeIf { it.isNotBlank() } ?: nickname
}
