package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ConversationReq

internal class TopUpdater(private val convId: String, private val req: ConversationReq) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) = OpenIMClient.getInstance().conversationManager.setConversation(
        callback,
        convId,
        req
    )
}
