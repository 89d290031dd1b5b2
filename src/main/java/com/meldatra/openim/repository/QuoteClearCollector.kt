/*
 * For each emitted conversation ID, bumps its quote-clear revision, empties the whole message
 * cache and suppresses results of active sends to it, all under sendStateLock.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.flow.FlowCollector

private class QuoteClearCollector(
    private val repository: IMMessageRepository,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        synchronized(repository.sendStateLock) {
            repository.quoteClearRevisions[value] =
                (repository.quoteClearRevisions[value] ?: 0L) + 1L
            repository.messageCache.clear()
            repository.activeNativeSends.filterValues {
                it.conversationID == value
            }.keys.forEach(repository::suppressSendResult)
        }
    }
}
