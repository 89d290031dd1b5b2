/*
 * Does the same fetch as GetConversationBySourceCallback: the source ID and session type go to
 * getOneConversation, and the result arrives only through the passed callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationInfo

private class GetConversationFromSdkCallback(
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
