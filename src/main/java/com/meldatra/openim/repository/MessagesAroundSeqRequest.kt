/*
 * Wraps getMessagesAroundSeqWithSync as a callback-taking request for messages around one seq in a
 * conversation, with the before and after counts passed straight to the SDK.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.Message

internal class MessagesAroundSeqRequest(
    private val conversationID: String,
    private val seq: Long,
    private val before: Int,
    private val after: Int,
) : (OnBase<List<Message>>) -> Unit {
    override fun invoke(callback: OnBase<List<Message>>) {
        OpenIMClient.getInstance().messageManager.getMessagesAroundSeqWithSync(
            callback,
            conversationID,
            seq,
            before,
            after,
        )
    }
}
