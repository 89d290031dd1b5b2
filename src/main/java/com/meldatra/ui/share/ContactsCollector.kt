/*
 * Merges each emitted friend list into the view model's target map, keyed by non-group TargetId,
 * keeping prior selection and recent-chat state while refreshing profile fields.
 */
package com.meldatra.ui.share

import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow 收集器：收集好友列表並合併到目標列表
 */
class ContactsCollector(private val model: UnifiedShareViewModel) : FlowCollector<List<FriendEntity>> {

    override suspend fun emit(value: List<FriendEntity>) {
        mergeFriendTargets(value)
    }

    private suspend fun mergeFriendTargets(friends: List<FriendEntity>) {
        val currentMap = model._targetsMap.value.orEmpty()
        val newMap = currentMap.toMutableMap()
        friends.forEach { f ->
            val uid = f.userID.toLongOrNull() ?: return@forEach
            val id = TargetId(uid, false)
            // Selection and recent-chat fields carry over from any existing entry; new friends
            // start unselected with time 0.
            val isSelected = newMap[id]?.selected ?: false
            val isRecentChat = newMap[id]?.isRecentChat ?: false
            val recentChatTime = newMap[id]?.recentChatTime ?: 0L
            // 備註為空時改用暱稱
            val name = if (!f.remark.isNullOrEmpty()) f.remark!! else f.nickname
            val avatar = f.faceURL ?: ""

            newMap[id] = ShareTarget(
                uid,
                f.nickname,
                avatar,
                false,
                name,
                isSelected,
                isRecentChat,
                recentChatTime,
                f.createTime
            )
        }
        // Entries absent from this emission stay in the map; the whole map is replaced in one
        // assignment.
        model._targetsMap.value = newMap
    }
}
