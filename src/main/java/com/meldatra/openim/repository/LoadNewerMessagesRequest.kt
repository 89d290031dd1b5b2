/*
 * Builds a callback-taking request for count history messages anchored at startMsg in one
 * conversation, using getAdvancedHistoryMessageListReverse with ViewType.History.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.enums.ViewType
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.Message

internal class LoadNewerMessagesRequest(
    private val conversationID: String,
    private val startMsg: Message,
    private val count: Int,
) : (OnBase<AdvancedMessage>) -> Unit {
    override fun invoke(callback: OnBase<AdvancedMessage>) {
        // Unlike LoadMessagesRequest, startMsg cannot be null here, so there is no branch for a
        // missing anchor.
        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageListReverse(
            callback,
            conversationID,
            startMsg,
            count,
            ViewType.History,
        )
    }
}
