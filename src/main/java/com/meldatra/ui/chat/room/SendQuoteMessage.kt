/*
 * Sends a prepared quote message only if the quote session is current, history is uncleared since
 * revision, and the quoted source is usable.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.models.Message

internal suspend fun sendQuoteMessage(
    model: BaseChatViewModel,
    revision: Long,
    quoted: Message,
    quotedKey: String,
    pending: Message,
) {
    // Unlike the media send, a quoted message is always required here, so its usability is always
    // checked.
    if (
        model.isQuoteSessionCurrent() &&
        revision == model._historyClearRevision.value &&
        model.isQuoteSourceUsable(quoted, quotedKey)
    ) {
        model.sendWithPending(pending)
    }
}
