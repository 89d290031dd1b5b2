/*
 * Re-runs a message query every 500 ms until no returned message has a seq of zero or below.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.models.Message
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

private suspend inline fun IMMessageRepository.awaitSynced(
    crossinline query: suspend () -> List<Message>,
    socket: Ref.ObjectRef<String?>,
): List<Message> {
    var result = query()
    // An empty result ends at once; seqs [5, 0] poll again, [5, 7] return.
    while (result.isNotEmpty() && result.any { it.seq <= 0 }) {
        // The health check runs only while the shared ref is still null.
        if (socket.element == null) {
            socket.element = checkSocketHealth()
        }
        delay(500)
        result = query()
    }
    return result
}
