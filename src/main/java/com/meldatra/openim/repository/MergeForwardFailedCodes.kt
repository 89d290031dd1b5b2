/*
 * Singleton function object that delegates to failedForwardCodes, turning forward target results
 * into integer codes.
 */
package com.meldatra.openim.repository

import com.meldatra.core.entity.kotlin.ForwardTargetResult

internal object MergeForwardFailedCodes : (List<ForwardTargetResult>) -> List<Int> {
    override fun invoke(forwardResults: List<ForwardTargetResult>): List<Int> = failedForwardCodes(forwardResults)
}
