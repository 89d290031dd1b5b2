/*
 * Runs findMessageList with one SearchParams wrapped in a one-element list. It is packaged as a
 * function that takes the SDK callback, which receives the SearchResult or the error.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

private class LocalBurnReadTimesCallback(
    private val params: SearchParams
) : (OnBase<SearchResult>) -> Unit {
    override fun invoke(callback: OnBase<SearchResult>) {
        OpenIMClient.getInstance().messageManager.findMessageList(
            /* callback = */
            callback,
            /* params = */
            listOf(params)
        )
    }
}
