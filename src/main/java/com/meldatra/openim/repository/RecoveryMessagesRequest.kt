/*
 * Builds a callback-taking request for count messages of one conversation in ViewType.Recovery
 * through getAdvancedHistoryMessageList.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.enums.ViewType
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.Message

internal class RecoveryMessagesRequest(
    private val conversationID: String,
    private val cursor: Any?,
    private val count: Int,
) : (OnBase<AdvancedMessage>) -> Unit {
    override fun invoke(callback: OnBase<AdvancedMessage>) {
        // The cursor is untyped; the safe cast sends any value that is not a Message, including
        // null, as a null anchor.
        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(
            callback,
            conversationID,
            cursor as? Message,
            count,
            ViewType.Recovery,
        )
    }
}
