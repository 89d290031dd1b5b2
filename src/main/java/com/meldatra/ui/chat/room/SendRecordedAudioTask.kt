/*
 * Sends a recorded voice message and keeps retrying until a send succeeds or the chat state it was
 * recorded against changes. Before and after each suspending step, the loop re-checks the history
 * and quote revisions. When a quote is set, it resolves the quoted source first. Success is
 * written to the shared BooleanRef, which a cleanup such as SendRecordedAudioCleanup reads to
 * decide whether to delete the file. After a failed send, the loop shows the reply bar again and
 * waits for a retry.
 */
package com.meldatra.ui.chat.room

import androidx.core.view.isVisible
import io.openim.android.sdk.models.Message
import java.io.File
import kotlin.jvm.internal.Ref

internal object SendRecordedAudioTask {
    // True while neither the chat history nor the pending quote has changed.
    fun isCurrent(
        historyRevision: Long,
        fragment: BaseChatFragment,
        quote: String,
        quoteRevision: Long
    ): Boolean {
        // With an empty quote only the history revision must match; with a quote, a detached view
        // (view null) or a changed quote revision makes this false.
        return historyRevision == fragment.viewModel.historyClearRevision.value && (quote.isEmpty() || fragment.view != null && quoteRevision == fragment.quoteRevision)
    }

    suspend fun send(
        quotedMessage: Message?,
        quote: String,
        fragment: BaseChatFragment,
        quoteRevision: Long,
        sent: Ref.BooleanRef,
        file: File,
        duration: Long,
        historyRevision: Long
    ) {
        // Only the first attempt may reuse the caller's quoted message; each retry clears it so
        // the source is looked up again.
        var sourceMessage = quotedMessage
        while (true) {
            if (!isCurrent(historyRevision, fragment, quote, quoteRevision)) {
                return
            }
            var resolvedSource = sourceMessage
            if (quote.isNotEmpty()) {
                resolvedSource =
                    fragment.awaitQuoteSource(quote, sourceMessage, quoteRevision)
                // Checked again because the lookup suspends, and the history or quote may have
                // changed in the meantime.
                if (!isCurrent(historyRevision, fragment, quote, quoteRevision)) {
                    return
                }
            }
            // A quote whose source could not be resolved skips the send and leaves sent unchanged,
            // so the loop falls through to the retry path.
            if (quote.isEmpty() || resolvedSource != null) {
                sent.element = fragment.viewModel.sendAudioMessage(
                    path = file.absolutePath,
                    duration = duration,
                    quoteId = quote,
                    source = resolvedSource,
                    accepted = {
                        isCurrent(
                            historyRevision, fragment, quote, quoteRevision
                        )
                    }
                )
            }
            if (sent.element) {
                val current = isCurrent(historyRevision, fragment, quote, quoteRevision)
                // The quote UI is reset only while the send still applies, but any successful send
                // ends the loop.
                if (current && quote.isNotEmpty()) {
                    fragment.quoteResetUi()
                }
                return
            }
            fragment.bindings?.layoutReply?.root?.isVisible =
                (quote.isNotEmpty() && !fragment.sendRestriction().blocked)
            // Exits unless awaitMediaRetry returns true; the staleness check is passed to it as a
            // lambda.
            if (!fragment.awaitMediaRetry(historyRevision) {
                    isCurrent(historyRevision, fragment, quote, quoteRevision)
                }) {
                return
            }
            sourceMessage = null
        }
    }
}
