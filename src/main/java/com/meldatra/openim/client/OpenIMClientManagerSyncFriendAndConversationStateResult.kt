/*
 * Suspends through awaitOpenIM until the deferred friend and conversation sync call reports back,
 * then returns what it delivers.
 */
package com.meldatra.openim.client

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient

internal suspend fun syncFriendAndConversationStateResult(
    client: OpenIMClient,
    operationID: String,
    timeoutMs: Long,
): Any? = awaitOpenIM<String> { callback ->
    syncFriendAndConversationStateBlock(client, operationID, timeoutMs)(callback)
}
