/*
 * Replaces the chat's message list with a freshly loaded first page, dropping cleared, hidden and
 * burn-expired rows and merging local sends. It then resets paging state, marks stuck sends as
 * failed, and runs formatting, burn timers, loading state and first-screen continuation in that
 * order.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.MessagePage
import kotlinx.coroutines.flow.update
import timber.log.Timber

class FirstPageApplier(
    private val model: BaseChatViewModel,
    private val page: MessagePage
) {
    operator fun invoke() {
        // Time and visibility are read once, so every row in the page is judged against the same
        // snapshot.
        val now = model.nowProvider()
        val visible = model.isChatVisibleSnapshot()
        model.historyWindowRevision.incrementAndGet()
        model._messages.value = model.mergeLocalSends(
            model.admitHistoryRows(page.messages).mapNotNull { row ->
                if (row.seq > 0L && row.seq <= model.historyRecoveryClearFloor) {
                    return@mapNotNull null
                }
                val display = model.processMessageDisplayInfo(
                    model.applyBurnReadTime(row, explicitTime = row.readStamp)
                )
                if (MessageType.isHiddenInternalNotification(display.contentType) ||
                    model.isBurnExpiredNow(display)
                ) {
                    return@mapNotNull null
                }
                // A burn countdown starts on read only while the chat is visible, stamped with the
                // captured time.
                if (display.shouldStartBurnCountdownOnRead() && visible) {
                    model.applyBurnReadTime(display, fallbackTime = now)
                } else {
                    display
                }
            }
        )
        // A failed page (nonzero errCode) leaves no cursor and never marks the oldest message as
        // reached.
        model.paginationCursor = page.cursor.takeIf { page.errCode == 0 }
        model.hasReachedOldest = page.errCode == 0 && page.isEnd
        model.newerAnchor = null
        model._hasReachedNewest.value = true
        if (page.errCode == 0) {
            model._unreadRealTimeMessageCount.value = 0
        }
        val unresolved = model._messages.value.count { it.isSending }
        if (unresolved > 0) {
            Timber.w("[SEND_TIMEOUT] Reconciling $unresolved unresolved sending messages")
            model._messages.update { list ->
                list.map { msg ->
                    if (msg.isSending && msg.clientMsgID !in model.activeSendIds) {
                        msg.copy(sendFailedLocally = true)
                    } else {
                        msg
                    }
                }
            }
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
