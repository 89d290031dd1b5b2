/*
 * Wraps markConversationMessageAsRead for one conversation as a function of an SDK callback that
 * receives a String result.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class MarkAsReadRequest(
    private val conversationID: String,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().messageManager.markConversationMessageAsRead(
            conversationID,
            callback,
        )
    }
}
