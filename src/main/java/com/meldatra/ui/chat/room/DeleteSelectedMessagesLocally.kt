/*
 * Deletes the selected messages from local storage by ID, then removes them from the view model's
 * tracking sets and message list. It then reformats the list and leaves multi-select mode.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * 刪除本地選中的消息
 */
internal suspend fun deleteSelectedMessagesLocally(
    selectedMessageIds: List<String>,
    viewModel: BaseChatViewModel
) {
    // 使用 messageRepository 刪除消息
    selectedMessageIds.forEach { messageId ->
        try {
            viewModel.messageRepository.deleteMessageLocally(viewModel.conversationID, messageId)
        } catch (e: Exception) {
            // A failure is only logged. Unlike the for-everyone path, the ID is still removed from
            // the view model's state below.
            Timber.e(e, "deleteMessageLocally failed for clientMsgID=$messageId")
        }
    }
    // 從本地紀錄中徹底移除
    viewModel.deletedMessageIds.addAll(selectedMessageIds)
    viewModel.removedSendIds.addAll(selectedMessageIds)
    selectedMessageIds.forEach { messageId ->
        viewModel.localSendMessages.remove(messageId)
    }

    // 更新本地狀態
    viewModel._messages.update { currentMessages ->
        currentMessages.filterNot { it.clientMsgID in selectedMessageIds }
    }

    // 重新格式化消息列表
    viewModel.formatAndEmitMessages()

    // 退出多選模式
    viewModel.exitMultiSelectMode()
}
