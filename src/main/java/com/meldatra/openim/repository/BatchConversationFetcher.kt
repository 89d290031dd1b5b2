/*
 * Wraps a fixed batch of conversation IDs as a callable that asks the OpenIM conversation manager
 * for those conversations and reports through the supplied callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationInfo

private class BatchConversationFetcher(private val batch: List<String>) : (OnBase<List<ConversationInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<ConversationInfo>>) {
        OpenIMClient.getInstance().conversationManager.getMultipleConversation(callback, batch)
    }
}
