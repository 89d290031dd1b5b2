/*
 * Identical to QueryMessageSearch: it runs one findMessageList call with its single parameter set
 * wrapped in a list, with results delivered to the callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

internal class ReadMessageSearch(
    private val params: SearchParams
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        OpenIMClient.getInstance().messageManager.findMessageList(callback, listOf(params))
    }
}
