/*
 * Callable that starts one message search through the OpenIM SDK message manager, wrapping its
 * single parameter set in a list and reporting through the callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

internal class QueryMessageSearch(
    private val params: SearchParams
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        OpenIMClient.getInstance().messageManager.findMessageList(callback, listOf(params))
    }
}
