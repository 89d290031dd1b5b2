// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.manager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.answer
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnFriendshipListener
import io.openim.android.sdk.models.BlacklistInfo
import io.openim.android.sdk.models.FriendApplicationInfo
import io.openim.android.sdk.models.FriendInfo
import io.openim.android.sdk.models.UpdateFriendsReq
import io.openim.android.sdk.models.UserInfo
import localserver.ImServer
import localserver.addBlack
import localserver.addFriend
import localserver.addFriendWithToken
import localserver.blacklist
import localserver.deleteFriend
import localserver.friendList
import localserver.friendRequestsReceived
import localserver.friendRequestsSent
import localserver.handleFriendRequest
import localserver.friendsInfo
import localserver.removeBlack
import localserver.searchFriends
import localserver.setFriendRemark

/**
 * As in the other managers of this stub, every call with a callback does its work and calls the
 * callback on the caller's thread before returning. The OpenIM SDK answers later from its core
 * instead.
 */
class FriendshipManager internal constructor(private val client: OpenIMClient) {
    fun setOnFriendshipListener(listener: OnFriendshipListener?) {
        client.session.friendshipListener = listener
    }

    fun addFriend(callback: OnBase<String>?, userID: String, reqMsg: String?, ex: String?) = answer(callback) {
        ImServer.addFriend(client.me(), userID, reqMsg, ex)
        ""
    }

    /** A request made from a group or a card; where it came from travels in the request's ex. */
    fun addFriend(callback: OnBase<String>?, userID: String, reqMsg: String?, sourceGroupID: String?, virtualId: String?) = answer(callback) {
        val ex = ImServer.gson.toJson(mapOf("sourceGroupID" to sourceGroupID.orEmpty(), "virtualId" to virtualId.orEmpty()))
        ImServer.addFriend(client.me(), userID, reqMsg, ex)
        ""
    }

    fun addFriendWithToken(callback: OnBase<String>?, userID: String, reqMsg: String?, token: String?) = answer(callback) {
        ImServer.addFriendWithToken(client.me(), userID, reqMsg, token)
        ""
    }

    /** Requests others sent the signed-in user, newest first. */
    fun getFriendApplicationListAsRecipient(callback: OnBase<List<FriendApplicationInfo>>?) =
        answer(callback) { ImServer.friendRequestsReceived(client.me()) }

    /** Requests the signed-in user sent, newest first. */
    fun getFriendApplicationListAsApplicant(callback: OnBase<List<FriendApplicationInfo>>?) =
        answer(callback) { ImServer.friendRequestsSent(client.me()) }

    fun acceptFriendApplication(callback: OnBase<String>?, fromUserID: String, handleMsg: String?) = answer(callback) {
        ImServer.handleFriendRequest(client.me(), fromUserID, true, handleMsg)
        ""
    }

    fun refuseFriendApplication(callback: OnBase<String>?, fromUserID: String, handleMsg: String?) = answer(callback) {
        ImServer.handleFriendRequest(client.me(), fromUserID, false, handleMsg)
        ""
    }

    fun deleteFriend(callback: OnBase<String>?, userID: String) = answer(callback) {
        ImServer.deleteFriend(client.me(), userID)
        ""
    }

    private fun asUsers(me: String, friends: List<FriendInfo>, filterBlack: Boolean): List<UserInfo> = ImServer.run {
        tx {
            friends.filter { !filterBlack || blacks[me]?.containsKey(it.userID) != true }
                .mapNotNull { f -> users[f.userID]?.let { userInfo(it, me) } }
        }
    }

    /** The friends as users, each with its friendInfo and remark; blocked ones left out when [filterBlack]. */
    fun getFriendList(callback: OnBase<List<UserInfo>>?, filterBlack: Boolean = false) = answer(callback) {
        val me = client.me()
        asUsers(me, ImServer.friendList(me), filterBlack)
    }

    fun getFriendsInfo(callback: OnBase<List<UserInfo>>?, userIDs: List<String>?, filterBlack: Boolean) = answer(callback) {
        val me = client.me()
        asUsers(me, ImServer.friendsInfo(me, userIDs), filterBlack)
    }

    fun searchFriends(callback: OnBase<List<FriendInfo>>?, keywords: List<String>?, searchUserID: Boolean, searchNickname: Boolean, searchRemark: Boolean) =
        answer(callback) { ImServer.searchFriends(client.me(), keywords, searchUserID, searchNickname, searchRemark) }

    fun setFriendRemark(callback: OnBase<String>?, userID: String, remark: String?) = answer(callback) {
        ImServer.setFriendRemark(client.me(), listOf(userID), remark)
        ""
    }

    fun updateFriendsReq(callback: OnBase<String>?, req: UpdateFriendsReq) = answer(callback) {
        ImServer.setFriendRemark(client.me(), req.friendUserIDs.orEmpty(), req.remark)
        ""
    }

    fun addBlacklist(callback: OnBase<String>?, userID: String, ex: String?) = answer(callback) {
        ImServer.addBlack(client.me(), userID, ex)
        ""
    }

    fun removeBlacklist(callback: OnBase<String>?, userID: String) = answer(callback) {
        ImServer.removeBlack(client.me(), userID)
        ""
    }

    fun getBlacklist(callback: OnBase<List<BlacklistInfo>>?) = answer(callback) { ImServer.blacklist(client.me()) }
}
