/*
 * Callback-taking block that dispatches a prepared message through
 * sendMessageNotOssWithErrorDetail with the given receiver, group and offline push info, so a
 * failed send reports the SDK's error detail. The final SDK flag is always false.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnMsgSendCallbackWithErrorDetail
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo

private class SendAndMapNotOssSentMessage(
    private val msg: Message,
    private val recvID: String,
    private val groupID: String,
    private val pushInfo: OfflinePushInfo,
) : (OnMsgSendCallbackWithErrorDetail) -> Unit {
    override fun invoke(callback: OnMsgSendCallbackWithErrorDetail) {
        OpenIMClient.getInstance().messageManager.sendMessageNotOssWithErrorDetail(
            callback,
            msg,
            recvID,
            groupID,
            pushInfo,
            false,
        )
    }
}
