/*
 * Cached copy of a friend application tied to an owner id, with a read flag and update time, plus
 * status checks and conversion to the domain FriendApplication. Status 0, 1 and 2 count as
 * pending, accepted and rejected.
 */
package com.meldatra.core.database.entity

import com.meldatra.core.entity.kotlin.FriendApplication

data class FriendApplicationCacheEntity(
    val ownerId: Long,
    val applicationId: Long,
    val userID: Long,
    val targetUserID: Long,
    val userNickName: String?,
    val userHeadImg: String?,
    val targetUserNickName: String?,
    val gender: Int,
    val remark: String?,
    val status: Int,
    val createTime: String?,
    val read: Boolean = true,
    val updatedAt: Long,
) {
    /**
     * Both this and isReceivedByMe return true when userID equals targetUserID.
     */
    fun isSentByMe(myUserId: Long): Boolean = userID == myUserId

    fun isReceivedByMe(myUserId: Long): Boolean = targetUserID == myUserId

    val isPending: Boolean get() = status == 0

    val isAccepted: Boolean get() = status == 1

    val isRejected: Boolean get() = status == 2

    /**
     * Only pending rows count as unread, and read defaults to true, so a row built without a read
     * flag never counts.
     */
    val isUnread: Boolean get() = isPending && !read

    /**
     * ownerId, read and updatedAt are dropped here, and applicationId becomes serverId.
     */
    fun toFriendApplication(): FriendApplication {
        return FriendApplication(
            serverId = applicationId,
            userID = userID,
            targetUserID = targetUserID,
            userNickName = userNickName,
            userHeadImg = userHeadImg,
            targetUserNickName = targetUserNickName,
            gender = gender,
            remark = remark,
            status = status,
            createTime = createTime,
        )
    }
}
