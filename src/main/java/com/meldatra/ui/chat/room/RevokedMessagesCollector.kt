/*
 * Turns a revoke event into a revoke notice, clearing the message from the send cache and the
 * selection before re-rendering. emit forwards each event to onRevokedMessage.
 */
package com.meldatra.ui.chat.room

import app.chat.util.withRevokeNotice
import com.meldatra.core.repository.contract.RevokedMessageEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 活动房间撤回事件 collector。
 */
internal class RevokedMessagesCollector(
  private val model: BaseChatViewModel,
) : FlowCollector<RevokedMessageEvent> {
  override suspend fun emit(value: RevokedMessageEvent) {
    onRevokedMessage(value)
  }

  /**
   * 本人或对端撤回事件：用 server 提供的 revoker 元数据把原消息替换为撤回提示样式，
   * 并把它从本地发送缓存与选中集合中去除。
   */
  suspend fun onRevokedMessage(event: RevokedMessageEvent) {
    // Adding the ID to removedSendIds makes NewMessagesCollector drop later copies, while the
    // listed entry stays as a notice.
    model.removedSendIds.add(event.clientMsgID)
    model.localSendMessages.remove(event.clientMsgID)

    model._messages.update { list ->
      list.map { msg ->
        if (msg.clientMsgID == event.clientMsgID) {
          msg.withRevokeNotice(event.revokerUserID, event.revokerNickname)
        } else {
          msg
        }
      }
    }
    model._selectedMessageIds.update { it - event.clientMsgID }
    model.formatAndEmitMessages()
  }
}
