/*
 * Suspends until the SDK batch-forward finishes, bridging its callback through awaitOpenIM, and
 * returns the per-source results.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo

/**
 * Arguments pass unchanged to BatchForwardCallbackCall, which makes the SDK call.
 */
internal suspend inline fun forwardBatch(
    msgList: List<Message>,
    userIDs: List<String>,
    groupIDs: List<String>,
    pushInfo: OfflinePushInfo?,
): List<BatchForwardSourceResult> =
    awaitOpenIM(BatchForwardCallbackCall(msgList, userIDs, groupIDs, pushInfo))
