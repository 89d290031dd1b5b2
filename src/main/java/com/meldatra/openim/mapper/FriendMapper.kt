package com.meldatra.openim.mapper

import com.meldatra.core.database.entity.BlacklistCacheEntity
import com.meldatra.core.database.entity.FriendApplicationCacheEntity
import com.meldatra.core.database.entity.FriendEntity
import io.openim.android.sdk.models.BlacklistInfo
import io.openim.android.sdk.models.FriendApplicationInfo
import io.openim.android.sdk.models.FriendInfo
import io.openim.android.sdk.models.UserInfo
import timber.log.Timber

/**
 * Mapper: OpenIM UserInfo -> FriendEntity
 */
object FriendMapper {

    /**
     * 將 OpenIM FriendInfo 轉換為 FriendEntity
     * 用於從 getFriendList() 返回的數據
     *
     * @param info OpenIM SDK 返回的 FriendInfo
     * @param ownerUserID 當前登錄用戶 ID（存儲隔離）
     * @return FriendEntity 或 null（userID 無效時）
     */
    fun friendInfoToEntity(info: FriendInfo, ownerUserID: String): FriendEntity? {
        val userID = info.userID ?: return null
        // The index letter comes from the remark when it is non-blank, else from the nickname, and
        // a null nickname indexes as "#".
        val shownName = info.remark?.takeIf { it.isNotBlank() } ?: info.nickname
        return FriendEntity(
            ownerUserID = ownerUserID,
            userID = userID,
            nickname = info.nickname ?: "",
            faceURL = info.faceURL,
            gender = info.gender,
            remark = info.remark,
            ex = info.ex,
            createTime = info.createTime,
            addSource = info.addSource,
            operatorUserID = info.operatorUserID,
            sortChar = getSortChar(shownName ?: "")
        )
    }

    /**
     * 計算排序字符（用於 A-Z indexing）
     *
     * @param name 顯示名稱
     * @return A-Z 單字母，非字母返回 "#"
     */
    internal fun getSortChar(name: String): String {
        if (name.isEmpty()) return "#"
        // Only the first character counts, after uppercasing: "alice" gives "A", while "張三", "3d"
        // or a leading space give "#".
        val char = name[0].uppercaseChar()
        return if (char in 'A'..'Z') char.toString() else "#"
    }

    /**
     * 將 OpenIM FriendApplicationInfo 轉換為 [FriendApplicationCacheEntity]。
     *
     * 映射規則：
     * - `id` = `(fromUserID + "_" + toUserID).hashCode()` — 對 `(from, to)` 有序穩定。
     * - `handleResult` 映射：`0 -> 0`（待處理）、`1 -> 1`（已同意）、`-1 -> 2`（已拒絕）；
     *   其他值退化為 0。
     * - userID 解析：任何 `String?.toLongOrNull()` 失敗都返回 null — 呼叫端應略過並記錄警告。
     *
     * @param info OpenIM 好友申請
     * @param ownerId 當前登入使用者 ID；由呼叫端提供。
     * @return [FriendApplicationCacheEntity] 或 null（userID null / 非數字）
     */
    fun toApplicationEntity(info: FriendApplicationInfo, ownerId: Long): FriendApplicationCacheEntity? {
        // A null or non-numeric ID on either side drops the whole application.
        val fromUserId = info.fromUserID?.toLongOrNull()
            ?: run {
                Timber.w("FriendMapper: invalid fromUserID=${info.fromUserID}")
                return null
            }
        val toUserId = info.toUserID?.toLongOrNull()
            ?: run {
                Timber.w("FriendMapper: invalid toUserID=${info.toUserID}")
                return null
            }
        // The same (from, to) pair always gives the same id, and the swapped pair hashes a
        // different string, e.g. "1_2" versus "2_1".
        val id = "${fromUserId}_${toUserId}".hashCode().toLong()
        // Any handleResult other than 1 or -1 is treated as pending (0).
        val operateState = when (info.handleResult) {
            1 -> 1   // 已同意
            -1 -> 2  // 已拒絕
            else -> 0 // 待處理
        }
        // applyTime is null when createTime is 0 or below, isRead is true for every handled
        // application, and lastSyncedAt is the time of mapping.
        return FriendApplicationCacheEntity(
            ownerId = ownerId,
            applicationId = id,
            userID = fromUserId,
            targetUserID = toUserId,
            userNickName = info.fromNickname,
            userHeadImg = info.fromFaceURL,
            targetUserNickName = info.toNickname,
            gender = info.fromGender,
            remark = info.reqMsg,
            status = operateState,
            createTime = info.createTime
                .takeIf { it > 0L }
                ?.toString(),
            read = operateState != 0,
            updatedAt = System.currentTimeMillis()
        )
    }

    /**
     * Map an OpenIM [BlacklistInfo] to [BlacklistCacheEntity].
     * Returns null if userID can't be parsed to Long.
     */
    fun toBlacklistEntity(info: BlacklistInfo, ownerId: Long): BlacklistCacheEntity? {
        val userId = info.userID?.toLongOrNull() ?: run {
            Timber.w("FriendMapper: invalid blacklist userID=${info.userID}")
            return null
        }
        // ownerId and userId are each passed twice, positionally. A createTime of 0 or below
        // becomes a null time string.
        return BlacklistCacheEntity(
            ownerId,
            userId,
            ownerId,
            userId,
            info.faceURL,
            info.nickname,
            null,
            info.createTime.takeIf { it > 0 }?.toString(),
            System.currentTimeMillis()
        )
    }

    /**
     * 將 OpenIM UserInfo 轉換為 FriendEntity
     *
     * @param userInfo OpenIM SDK 返回的 UserInfo（包含 friendInfo）
     * @param ownerUserID 當前登錄用戶 ID（存儲隔離）
     * @return FriendEntity 或 null（userID 無效時）
     */
    fun toFriendEntity(userInfo: UserInfo, ownerUserID: String): FriendEntity? {
        val userID = userInfo.userID
        // A user without an ID cannot be keyed per owner, so it is skipped.
        if (userID == null) {
            Timber.d("FriendMapper: userID is null")
            return null
        }

        // friendInfo may be null, in which case ex and operatorUserID stay null and addSource
        // falls back to 0.
        val friendInfo = userInfo.friendInfo

        // Sort by userInfo.remark when it is set, else by nickname
        val shownName = userInfo.remark?.takeIf { it.isNotBlank() } ?: userInfo.nickname
        return FriendEntity(
            ownerUserID = ownerUserID,
            userID = userID,
            nickname = userInfo.nickname ?: "",
            faceURL = userInfo.faceURL,
            gender = userInfo.gender ?: 0,
            remark = userInfo.remark,
            ex = friendInfo?.ex,
            createTime = friendInfo?.createTime ?: 0L,
            addSource = friendInfo?.addSource ?: 0,
            operatorUserID = friendInfo?.operatorUserID,
            sortChar = getSortChar(shownName ?: "")
        )
    }
}
