/*
 * Hands off to the view model to flush any pending mark-as-read work.
 */
package com.meldatra.ui.chat.room

class PendingMarkAsReadFlusher(
    private val model: BaseChatViewModel
) {
    operator fun invoke() = model.flushPendingMarkAsRead()
}
