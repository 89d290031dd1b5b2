/*
 * Builds a profile for one user ID by asking the friendship manager first. If that yields no entry
 * or throws an OpenIMException, it falls back to the public user lookup. Friend results carry the
 * remark and isFriend true, while public results have no remark and isFriend false. A null
 * nickname becomes an empty string in both cases.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.UserProfileInfo
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.PublicUserInfo
import io.openim.android.sdk.models.UserInfo
import timber.log.Timber

internal suspend fun fetchUserProfileInfo(userId: Long): UserProfileInfo? {
    val userIdStr = userId.toString()
    try {
        val firstFriend = awaitOpenIM<List<UserInfo>> { cb ->
            OpenIMClient.getInstance().friendshipManager.getFriendsInfo(cb, listOf(userIdStr), false)
        }.firstOrNull()
        if (firstFriend != null) {
            // Log the raw user and friend-relationship fields before mapping them.
            val fi = firstFriend.friendInfo
            Timber.d("IMFriendRepository: getUserProfileInfo friend raw — userID=${firstFriend.userID}, nickname=${firstFriend.nickname}, faceURL=${firstFriend.faceURL}, gender=${firstFriend.gender}, birth=${firstFriend.birth}, friendInfo=[remark=${firstFriend.remark}, addSource=${fi?.addSource}, createTime=${fi?.createTime}, ex=${fi?.ex}]")
            return UserProfileInfo(
                nickname = firstFriend.nickname ?: "",
                faceURL = firstFriend.faceURL,
                remark = firstFriend.remark,
                isFriend = true
            )
        }
    } catch (e: OpenIMException) {
        // An OpenIMException here is treated as "not a friend", and control falls through to the
        // public lookup.
        Timber.d("IMFriendRepository: getFriendsInfo failed (not friend?): ${e.errMsg}")
    }

    return try {
        val firstUser = awaitOpenIM<List<PublicUserInfo>> { cb ->
            OpenIMClient.getInstance().userInfoManager.getUsersInfo(cb, listOf(userIdStr))
        }.firstOrNull() ?: return null
        UserProfileInfo(
            nickname = firstUser.nickname ?: "",
            faceURL = firstUser.faceURL,
            remark = null,
            isFriend = false
        )
    } catch (e: OpenIMException) {
        // Errors in the fallback lookup are logged and also produce null.
        Timber.e(e, "IMFriendRepository: getUsersInfo failed")
        null
    }
}
