/*
 * Builds a callback-taking request that loads a page of count history messages in one conversation
 * through getAdvancedHistoryMessageList with ViewType.History.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.enums.ViewType
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.Message

internal class LoadMessagesRequest(
    private val startMsg: Message?,
    private val conversationID: String,
    private val count: Int,
) : (OnBase<AdvancedMessage>) -> Unit {
    override fun invoke(callback: OnBase<AdvancedMessage>) {
        val manager = OpenIMClient.getInstance().messageManager
        // With no start message, null is passed as the anchor, along with an extra true argument
        // that only this branch sends.
        if (startMsg == null) {
            manager.getAdvancedHistoryMessageList(
                callback,
                conversationID,
                null,
                count,
                ViewType.History,
                true,
            )
        } else {
            // With a start message, that message anchors the page, and the shorter overload
            // without the extra flag is used.
            manager.getAdvancedHistoryMessageList(
                callback,
                conversationID,
                startMsg,
                count,
                ViewType.History,
            )
        }
    }
}
