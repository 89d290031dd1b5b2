/*
 * Passes each emitted message list to invokeForMessages; collectLatest cancels a handler still
 * running when a newer list arrives.
 */
package com.meldatra.ui.chat.room.controller

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectMessagesLatest(controller: MessageListController) {
    controller.viewModel.messagesFlow.collectLatest { messages ->
        messages.invokeForMessages(controller)
    }
}
