/*
 * Loads local burn read times for the listed message IDs and applies them to the view model's
 * messages. The result is discarded if the signed-in user differs from the model's, or after the
 * query if the chat is hidden or the session epoch moved. Otherwise the messages are re-emitted
 * and the burn timer is started if needed.
 */
package com.meldatra.ui.chat.room

import com.meldatra.openim.client.OpenIMClientManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class RefreshBurnReadTimesTask(
    private val manager: OpenIMClientManager,
    private val model: BaseChatViewModel,
    private val list: List<String>,
    private val epoch: Long
) {
    suspend operator fun invoke() {
        try {
            if (manager.currentUserID != model.openIMUserId) {
                return
            }
            val conversationID = model.conversationID
            val longs = model.messageRepository.getLocalBurnReadTimes(conversationID, list)
            // Drop the result if the chat was hidden, the user switched or the session changed meanwhile.
            if (!model.isChatVisibleSnapshot() ||
                manager.currentUserID != model.openIMUserId ||
                epoch != manager.sessionEpoch.value
            ) {
                return
            }
            if (longs.isEmpty()) {
                return
            }
            model._messages.update { current ->
                current.mapNotNull { message ->
                    val l = longs[message.clientMsgID]
                    // A message changes only if it is listed, has a read time above 0, is not in
                    // removedSendIds and has a content type other than 2101; once the time is
                    // applied, an already expired message is dropped from the list.
                    if (list.contains(message.clientMsgID) && l != null && l > 0L && !model.removedSendIds.contains(message.clientMsgID) && message.contentType != 2101) {
                        val burnReadTime = model.applyBurnReadTime(message, l)
                        if (model.isBurnExpiredNow(burnReadTime)) null else burnReadTime
                    } else {
                        message
                    }
                }
            }
            model.formatAndEmitMessages()
            model.startBurnTimerIfNeeded()
        } catch (th: CancellationException) {
            throw th
        } catch (th2: Exception) {
            Timber.w("Unable to refresh burn read times")
        } finally {
            // Reset on every exit, including early returns.
            model.refreshingBurnReadTimes.set(false)
        }
    }
}
