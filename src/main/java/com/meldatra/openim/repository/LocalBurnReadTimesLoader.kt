/*
 * Collects private-chat read times, keyed by client message ID, for a set of IDs in one
 * conversation. The SDK is searched chunk by chunk, with each search awaited outside the lock and
 * its results checked and filtered under repository.sendStateLock.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.models.SearchParams

internal class LocalBurnReadTimesLoader(
    private val ids: Set<String>,
    private val repository: IMMessageRepository,
    private val conversationID: String,
    private val generation: Long,
    private val owner: String?,
) {
    suspend fun load(): Map<String, Long> {
        val result = mutableMapOf<String, Long>()
        // Chunks hold 100 IDs each; for example, 250 IDs make three searches of 100, 100 and 50.
        ids.chunked(100).forEach { chunk ->
            val params = SearchParams()
            params.conversationID = conversationID
            params.clientMsgIDList = chunk
            val searchResult = awaitOpenIM(FindMessageListRequest(params))
            synchronized(repository.sendStateLock) {
                // If the session generation or owner changed during the await, the whole load
                // returns an empty map and drops chunks already collected.
                if (generation != repository.sessionGeneration.get() || owner != repository.getOwnerIdString()) {
                    return emptyMap()
                }
                searchResult.findResultItems.orEmpty()
                    .filter { it.conversationID == conversationID }
                    .flatMap { it.messageList.orEmpty() }
                    .filter {
                        it.clientMsgID in chunk &&
                            it.clientMsgID !in repository.suppressedSendIds &&
                            it.status == 2
                    }
                    .forEach { message ->
                        val readTime = MessageMapper.normalizeReadTimeMillis(
                            message.attachedInfoElem?.hasReadTime ?: 0L
                        )
                        // A time is stored only for private-chat messages with a positive
                        // normalized read time; a missing attachedInfoElem yields 0 and is
                        // skipped.
                        if (message.attachedInfoElem?.isPrivateChat == true && readTime > 0) {
                            result[message.clientMsgID] = readTime
                        }
                    }
            }
        }
        return result
    }
}
