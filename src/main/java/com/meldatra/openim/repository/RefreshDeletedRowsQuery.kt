/*
 * Wraps an SDK lookup of several conversations by ID as a function object that receives the result
 * callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationInfo

internal class RefreshDeletedRowsQuery(
    private val ids: Set<String>,
) : (OnBase<List<ConversationInfo>>) -> Unit {
    /**
     * The ID set becomes a fresh list on each call, so the SDK never gets duplicate IDs.
     */
    override fun invoke(callback: OnBase<List<ConversationInfo>>) =
        OpenIMClient.getInstance().conversationManager.getMultipleConversation(
            callback,
            ids.toList(),
        )
}
