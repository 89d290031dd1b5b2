/*
 * Deletes one message for everyone, given its conversation ID and client message ID. It is
 * packaged as a function that passes the SDK callback straight to the message manager.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

private class DeleteMessageForEveryoneAction(
    private val conversationID: String,
    private val clientMsgID: String
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().messageManager.deleteMsgForEveryone(
            conversationID,
            clientMsgID,
            callback
        )
    }
}
