/*
 * Deletes each selected message in turn, then drops every selected ID that did not fail from the
 * view model's tracking sets and message list. It then reformats the list and leaves multi-select
 * mode. Messages still sending or whose send failed are deleted only locally, and all others are
 * deleted for everyone. Errors are caught per message, so one failure does not stop the rest.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun deleteSelectedMessagesForEveryone(
    selectedMessages: List<ChatMessageEntity>,
    viewModel: BaseChatViewModel,
    selectedMessageIds: List<String>
) {
    // Holds the clientMsgIDs whose delete threw. These messages stay in the list.
    val failedIds = mutableListOf<String>()
    // 使用 repository 刪除消息
    selectedMessages.forEach { messageEntity ->
        try {
            val deleteId = messageEntity.clientMsgID
            // A blank ID is skipped without being added to failedIds, so it still counts as
            // removed.
            if (deleteId.isNotBlank()) {
                // Such a message only exists locally, so it is deleted from local storage only.
                val shouldDeleteLocally = messageEntity.isSendFailed ||
                    messageEntity.isSending ||
                    messageEntity.sendFailedLocally
                if (shouldDeleteLocally) {
                    viewModel.messageRepository.deleteMessageLocally(
                        viewModel.conversationID,
                        deleteId
                    )
                } else {
                    viewModel.messageRepository.deleteMessageForEveryone(
                        viewModel.conversationID,
                        deleteId
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "deleteMessageForEveryone failed for clientMsgID=${messageEntity.clientMsgID}")
            failedIds.add(messageEntity.clientMsgID)
        }
    }

    // 僅移除成功刪除（或本地已刪除）的消息
    val removedIds = selectedMessageIds.filterNot { it in failedIds }
    // Example: if three messages are selected and one fails, two are removed. If all fail, the
    // list is left untouched.
    if (removedIds.isNotEmpty()) {
        // 從本地紀錄中徹底移除
        viewModel.deletedMessageIds.addAll(removedIds)
        viewModel.removedSendIds.addAll(removedIds)
        removedIds.forEach { messageId ->
            viewModel.localSendMessages.remove(messageId)
        }

        // 更新本地狀態
        viewModel._messages.update { currentMessages ->
            currentMessages.filterNot { it.clientMsgID in removedIds }
        }

        // 重新格式化消息列表
        viewModel.formatAndEmitMessages()
    }
    if (failedIds.isNotEmpty()) {
        // One ErrorResult is emitted however many deletes failed, and it comes after the
        // successful ones are removed.
        viewModel._deleteStatus.emit(DataResult.ErrorResult(""))
    }
    // 退出多選模式
    viewModel.exitMultiSelectMode()
}
