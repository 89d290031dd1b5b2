/*
 * Loads a page of history around a target message's seq, replaces the message list with it, then
 * publishes the target so the view can jump there. A request is dropped when its captured revision
 * no longer matches jumpRequestRevision, checked at start and again after a failure. Results reach
 * the UI through the loading state and chat room events: a removed target, an unavailable page, an
 * unrenderable target and a load error each end the job with their own state and event.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.AroundAnchorState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import timber.log.Timber
import java.util.concurrent.CancellationException

internal class JumpToMessageByClientMsgId(
    private val revision: Long,
    private val model: BaseChatViewModel,
    private val seq: Long?,
    private val clientMsgID: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (revision != model.jumpRequestRevision.get()) {
            return
        }
        if (model.conversationID.isBlank()) {
            Timber.w("jumpToMessageByClientMsgID: conversationID blank, abort")
            model._loadingState.value = BaseChatViewModel.LoadingState.Error
            return
        }
        model._targetClientMsgID.value = null
        model._loadingState.value = BaseChatViewModel.LoadingState.Loading
        try {
            // If seq is null, the !! throws a NullPointerException, which the catch below turns
            // into Error plus QuotedMessageUnavailable. A null page ends the job with the loading
            // state left at Loading.
            val page = model.readAroundWindow(seq!!, revision, clientMsgID) ?: return
            if (page.anchorState == AroundAnchorState.REMOVED) {
                Timber.w("jumpToMessageByClientMsgID: target removed for seq=" + seq)
                // For a removed target, the rows already shown stay, so the state is Success if
                // any are displayed and Error if the list is empty.
                model._loadingState.value = if (model._messagesFlow.value.isNotEmpty()) {
                    BaseChatViewModel.LoadingState.Success
                } else {
                    BaseChatViewModel.LoadingState.Error
                }
                model._chatRoomEvent.emit(BaseChatViewModel.ChatRoomEvent.QuotedMessageDeletedInPlace)
                return
            }
            // An empty page, or an anchor that is not stored locally, is reported as unavailable.
            if (page.messages.isEmpty() || page.anchorState == AroundAnchorState.NOT_LOCAL) {
                Timber.w("jumpToMessageByClientMsgID: target unavailable for seq=" + seq + " (" + page.anchorState + ")")
                model._loadingState.value = BaseChatViewModel.LoadingState.Error
                model._chatRoomEvent.emit(BaseChatViewModel.ChatRoomEvent.QuotedMessageUnavailable)
                return
            }
            // The time and chat visibility are sampled once, so every row on this page is judged
            // against the same values.
            val now = model.nowProvider()
            val isChatVisibleSnapshot = model.isChatVisibleSnapshot()
            // Bumping historyWindowRevision and clearing the gap boundary mark the previous window
            // as replaced before the new rows are written.
            model.historyWindowRevision.incrementAndGet()
            model.firstScreenGapBoundary = null
            // Each row gets its own read stamp first. Hidden internal notifications and burn
            // messages that have already expired are dropped. Burn-on-read rows start their
            // countdown at now only while the chat is visible.
            model._messages.value = model.admitHistoryRows(page.messages).mapNotNull { entity ->
                val processed = model.processMessageDisplayInfo(model.applyBurnReadTime(entity, entity.readStamp))
                when {
                    MessageType.isHiddenInternalNotification(processed.contentType) || model.isBurnExpiredNow(processed) -> null
                    processed.shouldStartBurnCountdownOnRead() && isChatVisibleSnapshot ->
                        model.applyBurnReadTime(processed, fallbackTime = now)
                    else -> processed
                }
            }
            // Both cursors point at this page, and neither end is marked as reached, so paging can
            // go both older and newer from this middle window.
            model.paginationCursor = page.cursor
            model.newerAnchor = page.cursor
            model.historyRecovery.reset()
            model.middleWindowAnchorSeq = seq
            model._hasReachedNewest.value = false
            model.hasReachedOldest = false
            if (model._messages.value.count { it.isSending } > 0) {
                // Messages still marked as sending without an active send are flagged as failed.
                model._messages.update { messages ->
                    messages.map { entity ->
                        if (entity.isSending && !model.activeSendIds.contains(entity.clientMsgID)) {
                            entity.copy(sendFailedLocally = true)
                        } else {
                            entity
                        }
                    }
                }
            }
            model.formatAndEmitMessages()
            model.startBurnTimerIfNeeded()
            model._loadingState.value = BaseChatViewModel.LoadingState.Success
            // A negative position means the target cannot be shown after formatting, so
            // QuotedMessageDeleted is sent instead of a jump.
            if (model.getMessagePositionByClientMsgID(clientMsgID) < 0) {
                Timber.w("jumpToMessageByClientMsgID: target not renderable cid=" + clientMsgID + " seq=" + seq)
                model._chatRoomEvent.emit(BaseChatViewModel.ChatRoomEvent.QuotedMessageDeleted)
                return
            }
            model.publishClientJumpTarget(clientMsgID)
        } catch (e: Exception) {
            // Cancellation is rethrown, so the coroutine still stops instead of reporting an
            // error.
            if (e is CancellationException) {
                throw e
            }
            // A failure from a request that has been superseded is dropped, so it never overwrites
            // the newer request's state.
            if (revision != model.jumpRequestRevision.get()) {
                return
            }
            Timber.e(e, "jumpToMessageByClientMsgID: load failed seq=" + seq)
            model._loadingState.value = BaseChatViewModel.LoadingState.Error
            model._chatRoomEvent.emit(BaseChatViewModel.ChatRoomEvent.QuotedMessageUnavailable)
        }
    }
}
