/*
 * Applies one-to-one read receipts by marking the listed message IDs read and stamping their burn
 * read time, then dropping any that have expired; group receipts change nothing.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.ReadReceiptEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 活动房间已读回执 collector。
 */
internal class ReadReceiptsCollector(
  private val model: BaseChatViewModel,
) : FlowCollector<ReadReceiptEvent> {
  override suspend fun emit(value: ReadReceiptEvent) {
    onReadReceipt(value)
  }

  /**
   * 单聊回执：把对应 msgIDs 的消息标为已读并写入燃烧起算点，已到期的消息移出列表。
   * 群聊回执忽略。
   */
  suspend fun onReadReceipt(event: ReadReceiptEvent) {
    when (event) {
      is ReadReceiptEvent.C2CReceipt -> {
        model._messages.update { list ->
          list.map { msg ->
            if (msg.clientMsgID !in event.msgIDs) return@map msg
            // The receipt's readTime is applied to the read copy, and an expired result becomes
            // null and is filtered out.
            val updated = model.applyBurnReadTime(msg.copy(isRead = true), event.readTime)
            updated.takeUnless { model.isBurnExpiredNow(updated) }
          }.filterNotNull()
        }
        // The list is re-rendered and the burn timer restarted even when no message ID matched.
        model.formatAndEmitMessages()
        model.startBurnTimerIfNeeded()
      }
      is ReadReceiptEvent.GroupReceipt -> Unit
    }
  }
}
