/*
 * Reads local SDK rows for a list of message ids and maps each one to a ChatMessageEntity;
 * revokeMessage uses this as its preflight. After each chunk's search returns, a changed session
 * generation or owner discards everything and returns null. Rows from other conversations, or ids
 * not in the chunk, are skipped, so the map holds only ids that were found.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

internal suspend fun readMessageStates(
    ids: List<String>,
    generation: Long,
    repository: IMMessageRepository,
    owner: String,
    conversationID: String,
): Map<String, Any>? {
    val localMessages = HashMap<String, Any>()
    // Ids are searched in chunks of 100; for example, 250 ids take three calls of 100, 100 and 50.
    for (chunk in ids.chunked(100)) {
        val idSet = chunk.toHashSet()
        val searchParam = SearchParams().also {
            it.conversationID = conversationID
            it.clientMsgIDList = chunk
        }
        val result = awaitOpenIM<SearchResult> { onBase ->
            OpenIMClient.getInstance().messageManager.findMessageList(onBase, listOf(searchParam))
        }
        // Drop the result if the session or the signed-in owner changed while waiting.
        if (generation != repository.sessionGeneration.get() ||
            owner != repository.getOwnerIdString()
        ) {
            return null
        }
        result.findResultItems.orEmpty()
            .filter { it.conversationID == conversationID }
            .flatMap { it.messageList.orEmpty() }
            .filter { it.clientMsgID in idSet }
            .forEach { message ->
                localMessages[message.clientMsgID] =
                    MessageMapper.toEntity(
                        message, owner, conversationID,
                        repository.burnDurationFor(owner, conversationID),
                    )
            }
    }

    return localMessages
}
