/*
 * Callback-taking block that asks the SDK to recall one message, by conversation and client id,
 * through revokeMessageV2.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

private class RevokeMessageCallback(
    private val conversationID: String,
    private val clientMsgID: String,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().messageManager.revokeMessageV2(callback, conversationID, clientMsgID)
    }
}
