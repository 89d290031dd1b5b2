/*
 * Deletes one message through the message manager's local-storage delete, given its conversation
 * ID and client message ID. The SDK callback passed to invoke alone carries the outcome.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

private class DeleteMessageLocallyAction(
    private val conversationID: String,
    private val clientMsgID: String
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().messageManager.deleteMessageFromLocalStorage(
            conversationID,
            clientMsgID,
            callback
        )
    }
}
