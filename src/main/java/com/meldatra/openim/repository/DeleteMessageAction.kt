/*
 * Deletes one message through the message manager's local-and-server delete. It is packaged as a
 * function that receives the SDK callback, which alone reports success or failure.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

private class DeleteMessageAction(
    private val conversationID: String,
    private val clientMsgID: String
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().messageManager.deleteMessageFromLocalAndSvr(
            conversationID,
            clientMsgID,
            callback
        )
    }
}
