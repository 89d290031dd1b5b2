/*
 * Callback that passes its captured history revision, quote and quote revision to
 * sendPreparedMediaCurrent to decide whether the send still applies.
 */
package com.meldatra.ui.chat.room

internal class SendPreparedMediaAcceptedCheck4(
    private val historyRevision: Long,
    private val fragment: BaseChatFragment,
    private val quote: String,
    private val quoteRevision: Long
) : () -> Boolean {
    override fun invoke(): Boolean {
        return fragment.sendPreparedMediaCurrent(
            historyRevision, quote, quoteRevision
        )
    }
}
