/*
 * Wipes the open room's messages, pending sends, jump and unread state when a clear event names
 * this conversation, then re-renders. emit forwards each conversation ID to onMessagesCleared, and
 * IDs for other conversations are ignored.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * 活动房间消息清空事件 collector。
 */
internal class MessagesClearedCollector(
  private val model: BaseChatViewModel,
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    onMessagesCleared(value)
  }

  /**
   * 活动会话被本地清空事件命中后，清掉屏幕上所有气泡与临时状态。
   *
   * [conversationID] 不等于 [model.conversationID] 时直接忽略。
   * 清空会同步推进 historyClearRevision / historyRecoveryClearFloor /
   * `historyRecovery.resetFloor`。
   */
  suspend fun onMessagesCleared(conversationID: String) {
    if (conversationID != model.conversationID) return

    model.jumpRequestRevision.incrementAndGet()
    model.resetJumpTarget()
    model._unreadJumpTargetSeq.value = null
    model._unreadQuickJumpState.value = null
    model._historyClearRevision.value += 1
    model.firstScreenGapBoundary = null
    // The clear floor rises to the highest shown seq and never drops. Shown seqs up to 42 with
    // floor 30 give 42, and an empty list contributes 0.
    model.historyRecoveryClearFloor =
      maxOf(model.historyRecoveryClearFloor, model._messages.value.maxOfOrNull { it.seq } ?: 0L)
    model.historyRecovery.advanceHistoryFloor(model.historyRecoveryClearFloor)
    model._loadingState.value = BaseChatViewModel.LoadingState.Success
// 当前所有页面数据都拖走吧 
    model.removedSendIds.addAll(model._messages.value.map { it.clientMsgID })
    model.removedSendIds.addAll(model.localSendMessages.keys)
    model.localSendMessages.clear()
    model._messages.value = emptyList()
    model.paginationCursor = null
    model.hasReachedOldest = false
    model.newerAnchor = null
    // After a clear the list counts as at newest, so incoming messages are appended rather than
    // only raising the unread count.
    model._hasReachedNewest.value = true
    model._unreadRealTimeMessageCount.value = 0
    // The burn timer is cancelled because no messages remain.
    model.burnTimerJob?.cancel()

    model.formatAndEmitMessages()
    Timber.d("BaseChatViewModel: messages cleared for conv=$conversationID")
  }
}
