/*
 * Routes each real-time message for the open room through ordered checks before it reaches the
 * list. Removed or deleted IDs are dropped, burn-expired messages are pulled out, hidden types are
 * skipped, the user's own echoes patch existing entries, and duplicates only refresh burn timing.
 * When the list is not at newest, other users' messages only raise the unread count. emit forwards
 * each message to onNewMessage.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.config.MessageType
import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * 活动房间新实时消息 collector。
 */
internal class NewMessagesCollector(
  private val model: BaseChatViewModel,
) : FlowCollector<ChatMessageEntity> {
  override suspend fun emit(value: ChatMessageEntity) {
    onNewMessage(value)
  }

  /**
   * 活动会话收到实时新消息：燃烧态、去重、本人回声回填与边界判定。
   *
   * 状态机边界：
   * - 已在 removedSendIds / 已删除消息中的消息不回流列表。
   * - 燃烧倒计时已到期时，单独走 [applyBurnReadTime] 并把该消息移出列表。
   * - 本人 server-echo 命中既有 clientMsgID 时，仅在 status == 2 时用 replaceSentMessage 回填。
   * - 列表未到达最新（[BaseChatViewModel._hasReachedNewest] == false）时，
   *   非本人消息只累加 unread count，不拼入列表。
   */
  suspend fun onNewMessage(message: ChatMessageEntity) {
    // The seq is reported to historyRecovery before any filtering, so dropped messages still count
    // as received.
    model.historyRecovery.received(message.seq)
    if (message.clientMsgID in model.removedSendIds || model.isDeletedMessage(message.clientMsgID)) return
    // An already-expired burn message still gets its read time applied, but it is then taken out
    // of the cache and the list instead of being shown.
    if (model.isBurnExpiredNow(message)) {
      model.applyBurnReadTime(message, message.readStamp)
      model.localSendMessages.remove(message.clientMsgID)
      model._messages.update { list ->
        list.filterNot { it.clientMsgID == message.clientMsgID }
      }
      model.formatAndEmitMessages()
      return
    }
    // Both notification kinds are dropped only after the burn check, so an expired copy is still
    // removed first.
    if (MessageType.isHiddenInternalNotification(message.contentType)) return
    if (MessageType.isGroupInvitationNotification(message.contentType)) return
    // Self-confirm means a non-notification message sent by the current user.
    val isSelfConfirm =
      message.sendID == model.openIMUserId && !MessageType.isNotification(message.contentType)

    if (isSelfConfirm) {
      val existingIdx = model._messages.value.indexOfFirst { it.clientMsgID == message.clientMsgID }
      // An echo of a listed message replaces it only with status 2; any other status returns
      // unchanged. An unlisted own message falls through and skips the not-at-newest guard.
      if (existingIdx >= 0) {
        if (message.status == 2) {
          model.replaceSentMessage(message)
        }
        return
      }
    }

    // Visibility is read once so the duplicate and new-message paths start countdowns on the same
    // snapshot.
    val chatVisible = model.isChatVisibleSnapshot()
    val isDuplicate = model._messages.value.any { it.clientMsgID == message.clientMsgID }
    if (isDuplicate) {
      // A duplicate only refreshes its burn read time (its countdown starts as a new message's
      // does) and is dropped once expired; content type 2101 is left as it is.
      model._messages.update { list ->
        list.map { msg ->
          if (msg.clientMsgID != message.clientMsgID ||
            msg.contentType == 2101
          ) {
            return@map msg
          }
          // The receipt's read stamp is applied first; if a countdown should start on read and the
          // chat is visible, the current time becomes the fallback start.
          var updated = model.applyBurnReadTime(msg, message.readStamp)
          if (updated.shouldStartBurnCountdownOnRead() && chatVisible) {
            updated = model.applyBurnReadTime(updated, fallbackTime = model.nowProvider())
          }
          // An updated copy that is already expired becomes null and is removed by filterNotNull.
          updated.takeUnless { model.isBurnExpiredNow(updated) }
        }.filterNotNull()
      }
      model.formatAndEmitMessages()
      model.startBurnTimerIfNeeded()
      return
    }

    // Burn read time is applied before display processing, and the countdown start mirrors the
    // duplicate path.
    var normalizedMessage =
      model.processMessageDisplayInfo(
        model.applyBurnReadTime(message, message.readStamp),
      )
    if (normalizedMessage.shouldStartBurnCountdownOnRead() && chatVisible) {
      normalizedMessage = model.applyBurnReadTime(normalizedMessage, fallbackTime = model.nowProvider())
    }
    // Only other users' messages reach this guard as counted but unlisted; self-confirm messages
    // always get appended.
    if (!isSelfConfirm && !model._hasReachedNewest.value) {
      Timber.d(
        "[BOUNDARY_GUARD] discarded inbound msg cid=${normalizedMessage.clientMsgID} seq=${normalizedMessage.seq} (hasReachedNewest=false)",
      )
      model._unreadRealTimeMessageCount.update { it + 1 }
      return
    }

    // 已在列表中的消息不重复追加
    model._messages.update { list ->
      if (list.any { it.clientMsgID == normalizedMessage.clientMsgID }) list else list + normalizedMessage
    }
    model.formatAndEmitMessages()
    model.startBurnTimerIfNeeded()

    // An incoming read-delete message from someone else, seen while the chat is visible, marks all
    // messages read.
    if (normalizedMessage.readDelete == 1 && !normalizedMessage.isSelfMessage && chatVisible) {
      model.readAllMessages()
    }
  }
}
