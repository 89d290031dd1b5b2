/*
 * Callback-taking block that dispatches a message through sendMessageWithErrorDetail with
 * receiver, group and offline push info, so a failure carries the SDK's error detail. The final
 * SDK flag is always false.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnMsgSendCallbackWithErrorDetail
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo

private class SendAndMapSentMessage(
    private val msg: Message,
    private val recvID: String,
    private val groupID: String,
    private val pushInfo: OfflinePushInfo,
) : (OnMsgSendCallbackWithErrorDetail) -> Unit {
    override fun invoke(callback: OnMsgSendCallbackWithErrorDetail) {
        OpenIMClient.getInstance().messageManager.sendMessageWithErrorDetail(
            callback,
            msg,
            recvID,
            groupID,
            pushInfo,
            false,
        )
    }
}
