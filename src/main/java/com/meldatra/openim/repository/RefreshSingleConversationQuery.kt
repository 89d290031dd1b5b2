/*
 * Fetches one conversation from the SDK by source ID and session type. It is packaged as a
 * function object that receives the result callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationInfo

internal class RefreshSingleConversationQuery(
    private val sourceId: String,
    private val sessionType: Int,
) : (OnBase<ConversationInfo>) -> Unit {
    /**
     * Both stored values are passed through unchanged, and the callback always comes first.
     */
    override fun invoke(callback: OnBase<ConversationInfo>) =
        OpenIMClient.getInstance().conversationManager.getOneConversation(
            callback,
            sourceId,
            sessionType,
        )
}
