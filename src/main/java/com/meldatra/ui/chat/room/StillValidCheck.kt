package com.meldatra.ui.chat.room

import checks.Clock

internal class StillValidCheck(
    private val startedAt: Long,
    private val fragment: BaseChatFragment,
    private val quoteRef: String,
    private val timeoutMs: Long,
) : Clock {
    /**
     * Re-evaluated on every call from the values captured at construction.
     */
    override fun invoke(): Boolean =
        current(startedAt, fragment, quoteRef, timeoutMs)

}
