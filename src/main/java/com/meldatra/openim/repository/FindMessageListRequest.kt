/*
 * Wraps one SearchParams as a function of an SDK callback that starts findMessageList with a
 * one-element list; other files here pass it to awaitOpenIM.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

internal class FindMessageListRequest(
    private val params: SearchParams,
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        OpenIMClient.getInstance().messageManager.findMessageList(callback, listOf(params))
    }
}
