// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.manager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.answer
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnUserListener
import io.openim.android.sdk.models.GroupMemberVisibleInfo
import io.openim.android.sdk.models.LastOnlineInfo
import io.openim.android.sdk.models.PublicUserInfo
import io.openim.android.sdk.models.UserInfo
import io.openim.android.sdk.models.UserStatusInfo
import io.openim.android.sdk.models.UsersOnlineStatus
import localserver.ImServer
import localserver.groupMembersInfo
import localserver.isFriend

class UserInfoManager internal constructor(private val client: OpenIMClient) {
    fun setOnUserListener(listener: OnUserListener?) {
        client.session.userListener = listener
    }

    fun getSelfUserInfo(callback: OnBase<UserInfo>?) = answer(callback) { ImServer.selfInfo(client.session) }

    /** Changes the signed-in user's nickname and face URL, those [info] sets. */
    fun setSelfInfo(callback: OnBase<String>?, info: UserInfo) = answer(callback) {
        // Only nickname and faceURL are sent in this stub, so other fields that [info] sets, such
        // as ex, are dropped; the SDK updates every field that is set.
        ImServer.updateUser(client.me(), info.nickname, info.faceURL)
        ""
    }

    /** Users by id; each is a UserInfo, which callers may read as its PublicUserInfo part. */
    @Suppress("UNCHECKED_CAST")
    fun <L : List<PublicUserInfo>?> getUsersInfo(callback: OnBase<L>?, userIDs: List<String>?) =
        answer(callback) { ImServer.usersInfo(client.session, userIDs) as L }

    fun getUserStatus(callback: OnBase<List<UserStatusInfo>>?, userIDs: List<String>?) =
        answer(callback) { ImServer.userStatus(client.session, userIDs) }

    fun subscribeUsersStatus(callback: OnBase<List<UserStatusInfo>>?, userIDs: List<String>?) = answer(callback) {
        ImServer.subscribe(client.session, userIDs)
        ImServer.userStatus(client.session, userIDs)
    }

    fun unsubscribeUsersStatus(callback: OnBase<String>?, userIDs: List<String>?) = answer(callback) {
        ImServer.unsubscribe(client.session, userIDs)
        ""
    }

    fun subscribeUsersOnlineStatus(callback: OnBase<List<UsersOnlineStatus>>?, userIDs: List<String>?) =
        answer(callback) { ImServer.subscribe(client.session, userIDs) }

    fun unsubscribeOnlineUsersStatus(callback: OnBase<String>?, userIDs: List<String>?) = answer(callback) {
        ImServer.unsubscribe(client.session, userIDs)
        ""
    }

    fun getUsersLastOnline(callback: OnBase<List<LastOnlineInfo>>?, userIDs: List<String>?) =
        answer(callback) { ImServer.lastOnline(client.session, userIDs) }

    /** Presence of group members as a fellow member sees it, with whether each is a friend. */
    fun getGroupMemberVisibleInfo(callback: OnBase<List<GroupMemberVisibleInfo>>?, groupID: String?, userIDs: List<String>?) = answer(callback) {
        val me = client.me()
        val members = ImServer.groupMembersInfo(me, groupID, userIDs).map { it.userID }
        ImServer.lastOnline(client.session, members).map { last ->
            GroupMemberVisibleInfo().apply {
                userID = last.userID
                onlineStatus = last.onlineStatus
                lastOnlineCategory = last.lastOnlineCategory
                lastOnlineTime = last.lastOnlineTime
                isFriend = synchronized(ImServer.lock) { ImServer.isFriend(me, last.userID) }
            }
        }
    }

    fun getBusinessAccountConfig(callback: OnBase<String>?) = answer(callback) { ImServer.accountConfigJson(client.session) }

    fun getMyLimits(callback: OnBase<String>?) = answer(callback) { ImServer.myLimitsJson(client.session) }
}
