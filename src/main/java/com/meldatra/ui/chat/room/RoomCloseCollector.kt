/*
 * Forwards each ExitEvent from its flow unchanged to BaseChatViewModel.reduceRoomClose, keeping no
 * state and filtering nothing.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

/**
 * 房间关闭事件 collector。
 */
internal class RoomCloseCollector(
  private val model: BaseChatViewModel,
) : FlowCollector<BaseChatViewModel.ExitEvent> {
  override suspend fun emit(value: BaseChatViewModel.ExitEvent) {
    onRoomClose(value)
  }

  /**
   * 把房间关闭事件交给 [BaseChatViewModel.reduceRoomClose] 处理。
   */
  suspend fun onRoomClose(event: BaseChatViewModel.ExitEvent) {
    model.reduceRoomClose(event)
  }
}
