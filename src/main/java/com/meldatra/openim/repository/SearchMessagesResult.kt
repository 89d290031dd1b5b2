/*
 * Callback-taking block for a keyword search of local messages in one conversation, with a page
 * index and count. Zero and empty values are passed for the other positional arguments of the SDK
 * call.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchResult

private class SearchMessagesResult(
    private val conversationID: String,
    private val keyword: String,
    private val pageIndex: Int,
    private val count: Int,
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        // Restrict the search to message content types 101, 106 and 114.
        OpenIMClient.getInstance().messageManager.searchLocalMessages(
            callback,
            conversationID,
            listOf(keyword),
            0,
            emptyList(),
            listOf(101, 106, 114),
            0,
            0,
            pageIndex,
            count,
        )
    }
}
