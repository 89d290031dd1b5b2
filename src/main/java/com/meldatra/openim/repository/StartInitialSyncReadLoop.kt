/*
 * Loops forever: it posts a fresh deferred to timedRead, requests a list read, waits until that
 * deferred completes, then pauses 3,000 ms.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

internal suspend fun IMConversationRepository.runTimedReadLoop() {
    while (true) {
        val ready = CompletableDeferred<Unit>()
        timedRead.set(ready)
        listReadRequests.trySend(Unit)
        ready.await()
        delay(3_000)
    }
}
