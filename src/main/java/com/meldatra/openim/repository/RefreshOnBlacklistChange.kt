/*
 * Drains blacklist-change requests from a channel and, for each one, reloads the friend list from
 * the SDK while a user is signed in; failures are logged and the loop goes on.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import timber.log.Timber

private suspend fun CoroutineScope.refreshOnBlacklistChange(
    requests: Channel<Unit>,
    repository: IMFriendRepository,
) {
    // The loop ends only when the channel is closed and emptied.
    for (unit in requests) {
        val userId = VChatCore.currentUserId()
        // A non-positive id means no signed-in user; the request is skipped and never retried.
        if (userId <= 0L) continue

        Timber.d("IMFriendRepository: blacklist changed, refreshing friend list")
        try {
            repository.refreshFromSdk(userId)
        } catch (error: CancellationException) {
            // Rethrows only if this coroutine itself was cancelled; a cancellation raised by the
            // refresh alone is swallowed.
            coroutineContext.ensureActive()
        } catch (error: Exception) {
            Timber.w(error, "IMFriendRepository: refresh after blacklist change failed")
        }
    }
}
