package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class UnreadCountByConvIdMarker(private val conversationID: String) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) = OpenIMClient.getInstance().messageManager.markConversationMessageAsRead(
        conversationID,
        callback
    )
}
