/*
 * Turns the SDK's callback-based user-info lookup for one user into a suspend call, with any
 * failure held in the Result.
 */
package com.meldatra.ui.chat.room

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.PublicUserInfo

/** 拉取名片用户的 SDK 用户信息。 */
internal suspend fun fetchUsersInfo(userId: String): Result<List<PublicUserInfo>> =
    runCatching {
        awaitOpenIM { cb ->
            OpenIMClient.getInstance().userInfoManager.getUsersInfo(cb, listOf(userId))
        }
    }
