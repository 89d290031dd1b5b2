/*
 * Applies a freshly loaded newest page as the view model's whole message window. Rows at or below
 * the recovery clear floor, hidden internal notifications and expired burn messages are dropped;
 * the rest get read times and display info, and local sends are merged in. Pagination then resets
 * to the newest end, with success or error taken from page.errCode.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.MessagePage

internal class ReloadToLatestLoaded(
    private val model: BaseChatViewModel,
    private val page: MessagePage
) : Function0<Unit> {
    override fun invoke() {
        val now = model.nowProvider.invoke()
        val visible = model.isChatVisibleSnapshot()
        model.historyWindowRevision.incrementAndGet()
        // Only positive seqs are checked against the floor: with a floor of 50, seq 40 is dropped,
        // while seq 60 and seq 0 are kept.
        val rows = model.admitHistoryRows(page.messages)
            .map { message ->
                if (message.seq > 0L && message.seq <= model.historyRecoveryClearFloor) null
                else {
                    val message2 = model.processMessageDisplayInfo(
                        model.applyBurnReadTime(
                            message,
                            message.readStamp
                        )
                    )

                    val message3 = when {
                        MessageType.isHiddenInternalNotification(message2.contentType) -> null
                        model.isBurnExpiredNow(message2) -> null
                        (message2.shouldStartBurnCountdownOnRead()) ->

                        if (visible) {
                            // A countdown that starts on read begins here only while the chat is
                            // visible, using the current time as the fallback read time.
                            model.applyBurnReadTime(
                                message2,
                                fallbackTime = now
                            )
                        } else message2

                        else -> message2
                    }

                    message3 // return from map
                }
            }
            .filterNotNull()
        model._messages.value = model.mergeLocalSends(rows)
        model.paginationCursor = if (page.errCode == 0) {
            page.cursor
        } else {
            null
        }
        model.hasReachedOldest = page.errCode == 0 && page.isEnd
        model.newerAnchor = null
        model._hasReachedNewest.value = true
        if (page.errCode == 0) {
            model._unreadRealTimeMessageCount.value = 0
        }
        model.formatAndEmitMessages()
        model.startBurnTimerIfNeeded()
        model._loadingState.value = if (page.errCode == 0) {
            BaseChatViewModel.LoadingState.Success
        } else {
            BaseChatViewModel.LoadingState.Error
        }
        model.startFirstScreenContinuation(page)
    }
}
