/*
 * Looks up nicknames for the given user IDs in batches and returns a map from user ID to nickname.
 * Users whose batch failed or whose nickname is blank are left out.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.PublicUserInfo
import timber.log.Timber
import java.util.concurrent.CancellationException

private suspend fun fetchUserNicknames(userIDs: List<String>): Map<String, String> {
    val result = mutableMapOf<String, String>()
    // Blank IDs and duplicates are removed first, so 250 distinct IDs become batches of 100, 100
    // and 50.
    userIDs.filter { it.isNotBlank() }.distinct().chunked(100).forEach { chunk: List<String> ->
        try {
            awaitOpenIM<List<PublicUserInfo>> { cb ->
                OpenIMClient.getInstance().userInfoManager.getUsersInfo(cb, chunk)
            }.forEach { userInfo: PublicUserInfo ->
                val userID = userInfo.userID
                val nickname = userInfo.nickname
                // Only IDs requested in this batch are kept, and only if they have a non-blank
                // nickname.
                if (userID in chunk && !nickname.isNullOrBlank()) {
                    result[userID] = nickname
                }
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            // A failed batch is only logged, so the other batches still contribute.
            Timber.w(e, "Mention nickname lookup failed for %d users", chunk.size)
        }
    }
    return result
}
