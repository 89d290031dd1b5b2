/*
 * Saves a conversation's draft text through the SDK, as a function object that takes the callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class SaveDraftQuery(
    private val convId: String,
    private val draft: String?,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) =
        OpenIMClient.getInstance().conversationManager.setConversationDraft(
            callback,
            convId,
            draft.orEmpty(),
        )
}
