/*
 * Runs the message search used when forwarding, wrapped as a function that takes the SDK callback.
 * It first asks the repository to check that the manager, owner, epoch and generation still
 * describe the current session. It then searches with the params as a one-element list.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.client.OpenIMClientManager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult

private class EligibleSourcesFoundCallback(
    private val client: OpenIMClient,
    private val params: SearchParams,
    private val manager: OpenIMClientManager,
    private val owner: String,
    private val repository: IMMessageRepository,
    private val epoch: Long,
    private val generation: Long
) : (OnBase<SearchResult>) -> Unit {

    override fun invoke(callback: OnBase<SearchResult>) {
        with(repository) {
            // The check sits before findMessageList, so an exception from it stops the search from
            // ever starting.
            forwardChatSourcesCheckSession(
                manager,
                owner,
                repository,
                epoch,
                generation
            )
            client.messageManager.findMessageList(
                callback,
                listOf(params)
            )
        }
    }
}
