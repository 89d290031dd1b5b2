/*
 * Wraps one findMessageList call for a single SearchParams as a block that takes the SDK callback,
 * the shape awaitOpenIM accepts.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

private class ResolveNativeMessageResult(
    private val params: SearchParams,
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        OpenIMClient.getInstance().messageManager.findMessageList(callback, listOf(params))
    }
}
