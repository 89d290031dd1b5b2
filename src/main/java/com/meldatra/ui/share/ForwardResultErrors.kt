/*
 * Reduces per-target forward results to at most one UiError for the screen. summarize returns null
 * when everything succeeded, and also for failure mixes it does not map. A partial failure gives
 * the rate-limit message only when every failure code is retryable. A total failure is mapped only
 * when all failures share one code. frequencyLimitError is separate and looks only at code 1413.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError

/**
 * Summarizes multi-target forward results into a UI error, if any.
 */
object ForwardResultErrors {

    /**
     * Example: [ok, fail 1421, fail 1420] is partial and all retryable, so it returns
     * partialRateLimitError. [fail 1421 retry 30, fail 1421 retry 60] returns null because the
     * retry values differ.
     */
    fun summarize(results: List<ForwardTargetResult>): UiError? {
        val failed = results.filterNot { it.ok }
        if (failed.isEmpty()) return null

        return when {
            results.any { it.ok } -> {
                if (failed.all { isRetryableCode(it.errCode) }) {
                    partialRateLimitError()
                } else {
                    null
                }
            }
            else -> {
                val codes = failed.map { it.errCode }.distinct()
                when {
                    codes.size != 1 -> null
                    codes.single() == 1420 || codes.single() == 1422 || codes.single() == 1423 ->
                        UiError(codes.single(), "", ErrSource.OPENIM_SDK)
                    codes.single() == 1421 -> {
                        val retrySeconds = failed.map { it.retryAfterSeconds }.distinct()
                        if (retrySeconds.size != 1) {
                            null
                        } else {
                            UiError(1421, "", ErrSource.OPENIM_SDK, retryAfterSeconds = retrySeconds.single())
                        }
                    }
                    else -> null
                }
            }
        }
    }

    fun isRetryableCode(code: Int): Boolean {
        // 1423 is outside this range, so a partial failure that includes 1423 produces no error.
        return code in 1420..1422
    }

    fun isPartialErrorCode(code: Int): Boolean {
        return code in 1420..1423
    }

    fun partialRateLimitError(): UiError {
        return UiError(
            1421,
            "",
            ErrSource.OPENIM_SDK,
            i18nKey = StringResources.error_partial_message_rate_limit,
        )
    }

    fun frequencyLimitError(failed: List<ForwardTargetResult>): UiError? {
        val frequencyLimited = failed.filter { !it.ok && it.errCode == 1413 }
        if (frequencyLimited.isEmpty()) return null
        // singleOrNull gives a null retry when targets disagree on the wait time, but the error is
        // still returned.
        val retry = frequencyLimited.map { it.retryAfterSeconds }.distinct().singleOrNull()
        return UiError(1413, "", ErrSource.OPENIM_SDK, retryAfterSeconds = retry)
    }
}
