/*
 * Suspends until a RecoveryMessagesRequest yields an AdvancedMessage; the untyped cursor passes
 * through and counts only when it is a Message.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.AdvancedMessage

internal class LoadRecoveryMessagesSuspend(
    private val conversationID: String,
    private val cursor: Any?,
    private val count: Int,
) {
    suspend fun load(): AdvancedMessage =
        awaitOpenIM(RecoveryMessagesRequest(conversationID, cursor, count))
}
