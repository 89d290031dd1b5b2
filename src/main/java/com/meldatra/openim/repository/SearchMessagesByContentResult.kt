/*
 * Callback-taking block that passes a prebuilt parameter string to
 * searchMessageByContentWithErrorDetail, so a failure carries the SDK's error detail.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBaseWithErrorDetail
import io.openim.android.sdk.models.SearchResult

private class SearchMessagesByContentResult(
    private val params: String,
) : (OnBaseWithErrorDetail<SearchResult>) -> Unit {
    override fun invoke(callback: OnBaseWithErrorDetail<SearchResult>) {
        OpenIMClient.getInstance().messageManager.searchMessageByContentWithErrorDetail(callback, params)
    }
}
