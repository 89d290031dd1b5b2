/*
 * Filters Sentry events logged through Timber. It returns null to drop known-benign errors, and
 * otherwise groups the event by a normalized message plus the error code. Only events whose logger
 * is Timber are examined. The cause chain, capped at eight throwables, is searched for a group
 * membership exception or the first OpenIMException.
 */
package com.meldatra.core.utils

import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.repository.GroupMembershipChangedException
import io.sentry.SentryEvent

object SentryNoisePolicy {
    private val ignoredErrorCodes =
        setOf(
            10_000,
            10_001,
            10_003,
            10_010,
            10_009,
            90_004,
            1_505,
            1_506,
            1_302,
            1_303,
            1_306,
            1_402,
            1_403,
            1_404,
            1_413,
            1_421,
            1_429,
            20_723,
            20_602,
        )

    private val ignoredMessages =
        setOf(
            "the friend request has been processed",
            "1001 ArgsError the friend request has been processed",
        )

    fun apply(event: SentryEvent): SentryEvent? {
        if (event.logger != "Timber") return event

        // take(8) bounds the walk, so a cyclic cause chain cannot loop forever.
        val chain =
            generateSequence(event.throwable) { it.cause }
                .take(8)
                .toList()

        if (chain.any { it is GroupMembershipChangedException }) return null

        val sdkError = chain.filterIsInstance<OpenIMException>().firstOrNull() ?: return event
        if (sdkError.errCode in ignoredErrorCodes) return null

        if (sdkError.errCode == 1_001 && sdkError.errMsg in ignoredMessages) return null

        if (sdkError.errCode == 10_005 && sdkError.errMsg.contains("removal session changed")) {
            return null
        }

        // For example, the message "uid=42 failed after 3 tries" normalizes to "uid= failed after
        // # tries", so events that differ only in ids or counts merge.
        event.fingerprints =
            listOf(
                "timber-openim",
                normalizeMessage(event.message?.message),
                sdkError.errCode.toString(),
            )
        return event
    }

    private fun normalizeMessage(message: String?): String =
        message
            .orEmpty()
            .replace(Regex("=\\S*"), "=")
            .replace(Regex("\\d+"), "#")
            .take(120)
}
