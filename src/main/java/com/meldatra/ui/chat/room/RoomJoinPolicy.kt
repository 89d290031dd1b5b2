/*
 * Maps a tapped user id to a room action; the checks run in order, so earlier rules win over later
 * ones.
 */
package com.meldatra.ui.chat.room

object RoomJoinPolicy {

    fun resolveJoinResult(
        userId: String,
        ownerId: String,
        notifyOnly: Boolean,
        isGroup: Boolean,
        groupId: Long,
        isFriend: (Long) -> Boolean,
        memberRole: (String) -> Int?
    ): RoomAction {
        if (userId == "0" || userId.isBlank()) return RoomAction.Ignore.INSTANCE
        if (userId == ownerId) return RoomAction.Self.INSTANCE
        // A non-numeric id becomes 0 for notify-only and one-to-one rooms, but in a group it gives
        // ProfileOnly(0); a missing member role becomes 0.
        val uid = userId.toLongOrNull()

        if (notifyOnly) return RoomAction.NotificationProfile(uid ?: 0L)
        if (!isGroup) return RoomAction.FriendDetail(uid ?: 0L)

        if (uid == null) return RoomAction.ProfileOnly(0L)
        if (isFriend(uid)) return RoomAction.FriendDetail(uid)
        return RoomAction.GroupAddFriend(uid, groupId, memberRole(userId) ?: 0)
    }
}
