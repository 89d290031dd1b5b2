/*
 * Looks up one conversation through the SDK's multi-conversation call. RemovalProbe awaits it and
 * then picks the matching ID out of the returned list.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationInfo

internal class RemovalProbeRowQuery(
    private val conversationID: String,
) : (OnBase<List<ConversationInfo>>) -> Unit {
    /**
     * The single ID is wrapped in a one-element list.
     */
    override fun invoke(callback: OnBase<List<ConversationInfo>>) =
        OpenIMClient.getInstance().conversationManager.getMultipleConversation(
            callback,
            listOf(conversationID),
        )
}
