/*
 * Callback-taking block that sends a typing-status update to recvID with the fixed value "yes".
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

private class SendTypingStatus(
    private val recvID: String,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().messageManager.typingStatusUpdate(callback, recvID, "yes")
    }
}
