/*
 * Returns the user IDs of the current account's friends from the OpenIM friendship manager. It
 * returns an empty list when the client is not logged in, when the login check throws, or when the
 * fetch fails; only cancellation propagates.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.UserInfo
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

private suspend fun fetchAllFriendIds(): Collection<String> {
    try {
        if (!VChatCore.openIMClientManager.isLoggedIn) {
            Timber.d("IMFriendRepository: not logged in, skip getAllFriendIds")
            return emptyList()
        }
    } catch (e: Exception) {
        Timber.e(e, "IMFriendRepository: isLoggedIn check failed in getAllFriendIds")
        return emptyList()
    }
    return try {
        awaitOpenIM<List<UserInfo>> { cb ->
            OpenIMClient.getInstance().friendshipManager.getFriendList(cb)
        }.mapNotNull { it.userID }
    } catch (e: OpenIMException) {
        Timber.e(e, "IMFriendRepository: getAllFriendIds failed: code=${e.errCode}")
        emptyList()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.e(e, "IMFriendRepository: getAllFriendIds unexpected error")
        emptyList()
    }
}
