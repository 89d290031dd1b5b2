/*
 * Reports whether one message, looked up by client ID in one conversation through
 * FindMessageListRequest, has a status of 4 or higher.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.SearchParams

internal class IsRemovedLocallyChecker(
    private val conversationID: String,
    private val clientMsgID: String,
) {
    suspend fun check(): Boolean {
        val params = SearchParams()
        params.conversationID = conversationID
        params.clientMsgIDList = listOf(clientMsgID)
        val result = awaitOpenIM(FindMessageListRequest(params))
        // Result items from other conversations are dropped before their message lists are
        // flattened.
        val messages = result.findResultItems.orEmpty()
            .filter { it.conversationID == conversationID }
            .flatMap { it.messageList.orEmpty() }
        // A message that is not found counts as not removed.
        if (messages.isEmpty()) return false
        // Any match with status 4 or more gives true; for example, status 2 gives false.
        return messages.any { it.clientMsgID == clientMsgID && (it.status >= 4) }
    }
}
