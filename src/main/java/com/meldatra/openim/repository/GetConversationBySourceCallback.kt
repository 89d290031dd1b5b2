/*
 * Fetches one conversation by source ID and session type through getOneConversation. It is wrapped
 * as a function that takes the SDK callback, which receives the ConversationInfo or the error.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationInfo

private class GetConversationBySourceCallback(
    private val sourceId: String,
    private val sessionType: Int
) : (OnBase<ConversationInfo>) -> Unit {
    override fun invoke(callback: OnBase<ConversationInfo>) {
        OpenIMClient.getInstance().conversationManager.getOneConversation(
            callback,
            sourceId,
            sessionType
        )
    }
}
