/*
 * Exposes failedForwardCodes as a function object that maps forward target results to integer
 * codes.
 */
package com.meldatra.openim.repository

import com.meldatra.core.entity.kotlin.ForwardTargetResult

private object ForwardChatMessagesFailedCodes : (List<ForwardTargetResult>) -> List<Int> {
    override fun invoke(results: List<ForwardTargetResult>): List<Int> = failedForwardCodes(results)
}
