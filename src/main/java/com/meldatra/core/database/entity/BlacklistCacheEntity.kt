/*
 * Holds one cached blacklist entry for an owner, plus a derived display name.
 */
package com.meldatra.core.database.entity

data class BlacklistCacheEntity(
    val ownerId: Long,
    val blacklistId: Long,
    val userId: Long,
    val blackUserId: Long,
    val blackUserHeadImg: String?,
    val blackUserNickName: String?,
    val remarkName: String?,
    val createTime: String?,
    val updatedAt: Long,
) {
    /**
     * A null or blank remark falls back to the nickname, then to "User " plus blackUserId, e.g.
     * "User 42".
     */
    val displayName: String
        get() = remarkName.takeIf { !it.isNullOrBlank() } ?: blackUserNickName ?: "User $blackUserId"
}
