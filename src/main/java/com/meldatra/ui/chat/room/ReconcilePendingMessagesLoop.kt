/*
 * Polls the repository for the send state of the current user's messages still in status 1 or 3 or
 * failed locally, and updates the view model to match. Up to 15 rounds run, the first at once and
 * the rest 2 s apart, each checking at most 20 matching messages: status 2 swaps in the sent copy,
 * status 3 marks the message failed with its rate limit. Polling stops as soon as no message
 * matches.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.MessageSendState
import kotlinx.coroutines.delay

internal class ReconcilePendingMessagesLoop(
    private val model: BaseChatViewModel
) {
    suspend operator fun invoke() {
        // First check runs immediately, then up to 14 more checks every 2 seconds.
        val delays = buildList {
            repeat(15) { i ->
                add(if (i == 0) 0L else 2_000L)
            }
        }
        var index = 0
        val count = delays.size
        while (index < count) {
            val millis = delays[index]
            delay(millis)
            val filter = model._messages.value.filter { message ->
                message.sendID == model.openIMUserId && (message.status == 1 || message.status == 3 || message.sendFailedLocally)
            }
            // Only the first 20 matches are queried this round.
            val list = filter.take(20)
            if (list.isEmpty()) {
                return
            }
            for (message in list) {
                val messageSendState = model.messageRepository.queryMessageSendState(
                    model.conversationID,
                    message.clientMsgID
                )
                if (messageSendState is MessageSendState.Found) {
                    val openIMMessage = messageSendState.message
                    if (openIMMessage.status == 2) {
                        model.replaceSentMessage(openIMMessage)
                        continue
                    } else if (openIMMessage.status == 3) {
                        model.markMessageAsFailed(
                            message.clientMsgID,
                            openIMMessage.messageRateLimit
                        )
                    }
                }
            }
            index = index + 1
        }
    }
}
