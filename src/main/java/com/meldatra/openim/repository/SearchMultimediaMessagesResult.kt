/*
 * Callback-taking block that searches one conversation's local messages by the given content types
 * with no keywords, passing 1 and 500 in the page-index and count positions.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchResult

private class SearchMultimediaMessagesResult(
    private val conversationID: String,
    private val messageTypes: List<Int>,
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        OpenIMClient.getInstance().messageManager.searchLocalMessages(
            callback,
            conversationID,
            emptyList(),
            0,
            emptyList(),
            messageTypes,
            0,
            0,
            1,
            500,
        )
    }
}
