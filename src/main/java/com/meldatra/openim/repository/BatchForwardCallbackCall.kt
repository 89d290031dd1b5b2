/*
 * Wraps one batch-forward request as a function that takes an OnBase listener, so a caller that
 * supplies the listener can run the SDK's callback-style batchForwardMessage.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo

internal class BatchForwardCallbackCall(
    private val msgList: List<Message>,
    private val userIDs: List<String>,
    private val groupIDs: List<String>,
    private val pushInfo: OfflinePushInfo?,
) : (OnBase<List<BatchForwardSourceResult>>) -> Unit {
    /**
     * Each call starts a fresh SDK forward with the stored lists and push info; the last argument
     * is always false.
     */
    override fun invoke(callback: OnBase<List<BatchForwardSourceResult>>) {
        OpenIMClient.getInstance().messageManager
            .batchForwardMessage(callback, msgList, userIDs, groupIDs, pushInfo, false)
    }
}
