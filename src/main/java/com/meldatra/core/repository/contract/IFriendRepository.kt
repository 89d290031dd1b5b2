/*
 * Contract for friend data scoped by an owner id: Flow methods stream the friend list, search
 * results and online state keyed by friend user ID string, while suspend methods change
 * friendships and look up nicknames and profiles. Online-status subscriptions are taken under a
 * holder key and released with the same key, and friend IDs are String here but Long in the add,
 * delete and remark calls.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.FriendRequestAuthorization
import kotlinx.coroutines.flow.Flow

interface IFriendRepository {
    /**
     * This overload takes no ownerId, while the one below takes it explicitly; both default
     * forceRefresh to false.
     */
    fun getFriendList(forceRefresh: Boolean = false): Flow<List<FriendEntity>>

    fun searchFriends(
        ownerId: Long,
        keyword: String,
    ): Flow<List<FriendEntity>>

    fun getFriendList(
        ownerId: Long,
        forceRefresh: Boolean = false,
    ): Flow<List<FriendEntity>>

    fun getFriendOnlineState(
        ownerId: Long,
        friendUserID: String,
    ): Flow<FriendOnlineState>

    fun getAllFriendOnlineStatusMap(ownerId: Long): Flow<Map<String, FriendOnlineState>>

    suspend fun subscribeFriendsOnlineStatus(
        holder: String,
        userIDs: List<String>,
    ): Unit

    fun releaseFriendsOnlineStatus(holder: String)

    suspend fun fetchUsersLastOnline(userIDs: List<String>): Unit

    suspend fun addFriend(
        friendUserId: Long,
        reqMessage: String,
        sourceGroupID: String,
        virtualId: String,
    ): Unit

    /**
     * Same as the four-argument form above minus virtualId, so callers without one use this
     * overload.
     */
    suspend fun addFriend(
        friendUserId: Long,
        reqMessage: String,
        sourceGroupID: String,
    ): Unit

    suspend fun addAuthorizedFriend(
        friendUserId: Long,
        reqMessage: String,
        authorization: FriendRequestAuthorization,
    ): Unit

    suspend fun deleteFriend(friendUserId: Long): Unit

    suspend fun updateFriendRemark(
        friendUserId: Long,
        remark: String,
    ): Unit

    suspend fun getAllFriendIds(ownerId: Long): List<String>

    suspend fun getUserNicknames(userIDs: List<String>): Map<String, String>

    suspend fun getUserProfileInfo(userId: Long): UserProfileInfo?

    suspend fun onLogout()
}
