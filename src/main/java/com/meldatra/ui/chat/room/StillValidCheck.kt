/*
 * A callable that re-evaluates current with the start time, fragment, quote reference and timeout
 * captured at construction.
 */
package com.meldatra.ui.chat.room


internal class StillValidCheck(
    private val startedAt: Long,
    private val fragment: BaseChatFragment,
    private val quoteRef: String,
    private val timeoutMs: Long,
) : () -> Boolean {
    override fun invoke(): Boolean =
        current(startedAt, fragment, quoteRef, timeoutMs)

}
