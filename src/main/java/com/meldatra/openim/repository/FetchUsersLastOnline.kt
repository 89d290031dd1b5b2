/*
 * Fetches presence for many users in batches and merges the results into the shared online-state
 * map under presenceLock. A generation and session snapshot taken before the fetch decides whether
 * the results may still be applied. Stale results are dropped, and if only the generation moved,
 * another refresh is scheduled.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.FriendOnlineState
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.LastOnlineInfo
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

internal suspend fun IMFriendRepository.fetchUsersLastOnline(
    userIDs: List<String>,
): List<FriendOnlineState> {
    if (userIDs.isEmpty()) return emptyList()
    val startedAt = synchronized(presenceLock) { presenceGeneration to presenceSession }
    // Batches hold at most 100 ids, so 250 ids make three calls of 100, 100 and 50. A failed batch
    // contributes nothing instead of failing the whole fetch.
    val collected = userIDs.chunked(100)
        .flatMap { chunk ->
            try {
                val list = awaitOpenIM<List<LastOnlineInfo>>(FetchLastOnlineCallback(chunk))
                // Entries with a null or blank user id are skipped, and any nonzero onlineStatus
                // counts as online.
                list.mapNotNull { info ->
                    val id = info.userID
                    if (id.isNullOrBlank()) {
                        null
                    } else {
                        FriendOnlineState(
                            id,
                            info.onlineStatus != 0,
                            info.lastOnlineTime,
                            info.lastOnlineCategory,
                        )
                    }
                }
            } catch (error: OpenIMException) {
                Timber.w(
                    "IMFriendRepository: getUsersLastOnline chunk failed code=${error.errCode} msg=${error.errMsg}",
                )
                emptyList()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Timber.w(error, "IMFriendRepository: getUsersLastOnline chunk unexpected error")
                emptyList()
            }
        }
    if (collected.isEmpty()) return collected

    // Null when the snapshot was applied; otherwise whether the presence session is unchanged.
    val staleSameSession = synchronized(presenceLock) {
        if (startedAt.first != presenceGeneration) {
            startedAt.second == presenceSession
        } else {
            // The map is copied, updated and replaced rather than mutated in place. When the same
            // id appears more than once in collected, the later entry wins.
            val nextStates = _onlineStates.value.toMutableMap()
            collected.forEach { state ->
                nextStates[state.userID] = state
            }
            _onlineStates.value = nextStates
            null
        }
    }
    if (staleSameSession != null) {
        Timber.d(
            "IMFriendRepository: dropped stale presence snapshot n=${collected.size} sameSession=$staleSameSession",
        )
        // Retries the whole original id list, not only the ids that returned data.
        if (staleSameSession) schedulePresenceRefresh(userIDs)
        return emptyList()
    }
    return collected
}
