/*
 * Reacts to each history-state snapshot for the open conversation by re-rendering on a session
 * mismatch, raising the applied history floor and pruning state below it, and possibly flagging
 * the private conversation as removed. The class is a FlowCollector, so observeHistoryBoundary
 * hands it straight to the repository's state flow, and emit simply forwards each snapshot to
 * onHistoryState. It keeps no state of its own and mutates BaseChatViewModel fields directly.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 活动会话的历史边界观察者 collector。读取当前会话的 minSeqByConversation 和
 * removedPrivateConversations 状态，决定何时触发消息列表过滤、jump target 回收、房间关闭等副作用。
 */
internal class HistoryBoundaryCollector(
  private val model: BaseChatViewModel,
  private val repository: IConversationHistoryRepository,
) : FlowCollector<ConversationHistoryState> {
  override suspend fun emit(value: ConversationHistoryState) {
    onHistoryState(value)
  }

  /**
   * 消费一次 [ConversationHistoryState] 快照，驱动活动会话的边界推进与清理。
   *
   * 仅在快照 session 与仓库当前 session 都等于 [BaseChatViewModel.historySession] 时处理；
   * 否则只重新输出消息列表。
   * 状态机边界：
   * - minSeq 升高时：推进 appliedHistoryMinSeq / historyRecoveryClearFloor，清理
   *   messages / localSendMessages / selectedMessageIds 中不可读的条目，回收落在新边界以下的
   *   jumpTarget / unread 跳转，重置分页状态并重新输出消息。
   * - removedPrivateConversations 升高且当前非群聊时：若 [BaseChatViewModel.tryClaimRoomClose]
   *   获胜，emit `_privateConversationRemoved = true`。
   */
  suspend fun onHistoryState(state: ConversationHistoryState) {
    // Both the snapshot's session and the repository's live session must match; otherwise the list
    // is only re-rendered and no floor or removal is applied.
    if (state.session != model.historySession ||
      repository.currentSession() != model.historySession
    ) {
      model.formatAndEmitMessages()
      return
    }
    // A conversation absent from the map counts as floor 0, so it causes no pruning while
    // appliedHistoryMinSeq is 0 or more.
    val minSeq = state.minSeqByConversation[model.conversationID] ?: 0L
    // Only a strictly higher floor acts, so a repeated snapshot with the same minSeq skips this
    // whole block.
    if (minSeq > model.appliedHistoryMinSeq) {
      model.appliedHistoryMinSeq = minSeq
      // The clear floor sits one below minSeq and never drops: minSeq 50 gives 49, but a floor
      // already at 80 stays 80.
      model.historyRecoveryClearFloor = maxOf(model.historyRecoveryClearFloor, minSeq - 1L)
      model.historyRecovery.advanceHistoryFloor(model.historyRecoveryClearFloor)

      // IDs are gathered before the list is filtered so the same set can be removed from the
      // selection below.
      val prunedMsgIds =
        model._messages.value
          .filterNot { model.historyReadable(it) }
          .map { it.clientMsgID }
          .toSet()
      model._messages.update { list -> list.filter { model.historyReadable(it) } }
      model.localSendMessages.entries.removeAll { !model.historyReadable(it.value) }
      model._selectedMessageIds.update { selected -> selected - prunedMsgIds }

      // A jump target in 1 until minSeq now lies below the floor and is cancelled: with minSeq 50,
      // target 30 is reset and target 50 is kept, and a null target maps to 0, which is outside
      // the range.
      if ((model._targetMsgId.value ?: 0L) in 1L until minSeq) {
        model.jumpRequestRevision.incrementAndGet()
        model.resetJumpTarget()
        model._loadingState.value = BaseChatViewModel.LoadingState.Success
      }
      // The unread jump uses the same range test, and its quick-jump state is cleared with it.
      if ((model._unreadJumpTargetSeq.value ?: 0L) in 1L until minSeq) {
        model._unreadJumpTargetSeq.value = null
        model._unreadQuickJumpState.value = null
      }

      // Paging cursors and the oldest flag are reset so later loads start fresh against the new
      // floor.
      model.paginationCursor = null
      model.newerAnchor = null
      model.hasReachedOldest = false
      model.firstScreenGapBoundary = null
      model.formatAndEmitMessages()
    }

    // A removal counts only when its revision exceeds the one recorded in initialRemovalRevisions.
    // Group chats never close here, and tryClaimRoomClose runs last, only when both earlier tests
    // pass.
    val removedRevision = state.removedPrivateConversations[model.conversationID] ?: 0L
    if (
      !model.isGroupChat() &&
      removedRevision > (model.initialRemovalRevisions[model.conversationID] ?: 0L) &&
      model.tryClaimRoomClose()
    ) {
      model._privateConversationRemoved.value = true
    }
  }
}
