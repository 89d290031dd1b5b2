/*
 * Resolves group member nicknames for a list of user IDs by querying OpenIM in batches, keeping
 * only non-blank nicknames keyed by user ID.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import java.util.concurrent.CancellationException
import timber.log.Timber

internal suspend fun IMGroupListRepository.groupMemberNamesRequest(userIDs: List<String>, groupId: Long): Map<String, String> {
    val result = mutableMapOf<String, String>()
    val ids = userIDs.filter { it.isNotBlank() }
    // Blank IDs are dropped and duplicates removed before batching into groups of at most 100; for
    // example, 250 IDs give batches of 100, 100 and 50.
    ids.distinct().chunked(100).forEach { batch ->
        try {
            val members = awaitOpenIM(
                GroupMembersLookup(
                    groupId = groupId,
                    batch = batch,
                ),
            )
            members.forEach { member ->
                val userID = member.userID
                val nickname = member.nickname
                // Members whose ID is not in the current batch are ignored.
                if (userID in batch && !nickname.isNullOrBlank()) result[userID] = nickname
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, while any other failure only skips
            // that batch.
            throw exception
        } catch (exception: Exception) {
            Timber.w(exception, "Mention nickname lookup failed for %d users", batch.size)
        }
    }
    return result
}
