/*
 * Sends a prepared media message only if the chat state captured before preparation still holds.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.models.Message

internal suspend fun sendMediaMessage(
    model: BaseChatViewModel,
    revision: Long,
    quoted: Message?,
    quotedKey: String,
    pending: Message,
) {
    // A changed revision means history was cleared after capture; a null quoted skips the
    // usability check, and any failed check drops the send silently.
    if (
        model.isQuoteSessionCurrent() &&
        revision == model._historyClearRevision.value &&
        (quoted == null || model.isQuoteSourceUsable(quoted, quotedKey))
    ) {
        model.sendWithPending(pending)
    }
}
