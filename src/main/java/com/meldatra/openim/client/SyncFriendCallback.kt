package com.meldatra.openim.client

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

/** Adapts friend and conversation state synchronization to the caller-owned [OnBase] callback. */
internal class SyncFriendCallback(
    private val client: OpenIMClient,
    private val operationID: String,
    private val timeoutMs: Long,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        // Uses the injected client, not the singleton; operationID and timeoutMs go to the SDK
        // unchanged.
        client.syncFriendAndConversationState(callback, operationID, timeoutMs)
    }
}
