package com.meldatra.core.database.entity

/**
 * 标签缓存 Entity
 *
 * @property ownerId 所有者ID
 * @property tagId 标签ID
 * @property tagName 标签名称
 * @property tagCount 该标签下会话数量
 * @property membersJson 成员列表JSON
 * @property detailedMembersJson 详细成员列表JSON
 * @property updatedAt 缓存更新时间戳
 */
data class TagCacheEntity(
    val ownerId: Long,
    val tagId: Int,
    val tagName: String,
    val tagCount: Int,                      // 该标签下会话数量
    val membersJson: String?,               // 成员列表JSON
    val detailedMembersJson: String? = null,  // 详细成员列表JSON
    val updatedAt: Long                     // 缓存时间戳
) {
    /**
     * 是否有成员 (tagCount > 0)
     */
    fun hasMembers(): Boolean = tagCount > 0

    /**
     * 是否为空 (tagCount = 0)
     */
    fun isEmpty(): Boolean = tagCount == 0
}
