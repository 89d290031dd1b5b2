/*
 * Appends a recovery page to the end of the current message list. It skips rows already shown,
 * removed sends, rows cleared by recovery, hidden or group-invitation notifications, and
 * burn-expired rows, then formats the list and starts burn timers.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.RecoveryMessagePage
import kotlinx.coroutines.flow.update

class RecoveryPageHandler(
    private val model: BaseChatViewModel
) {
    fun handleRecoveryPage(result: RecoveryMessagePage) {
        // The IDs are taken before filtering, and the update below checks them again against the
        // list it actually modifies.
        val existingIds = model._messages.value.mapTo(HashSet()) { it.clientMsgID }
        val appended = model.admitHistoryRows(result.page.messages)
            .mapNotNull { row ->
                if (row.clientMsgID in existingIds ||
                    row.clientMsgID in model.removedSendIds ||
                    (row.seq > 0L && row.seq <= model.historyRecoveryClearFloor)
                ) {
                    return@mapNotNull null
                }
                if (MessageType.isHiddenInternalNotification(row.contentType) ||
                    MessageType.isGroupInvitationNotification(row.contentType)
                ) {
                    return@mapNotNull null
                }
                val display = model.processMessageDisplayInfo(
                    model.applyBurnReadTime(row, explicitTime = row.readStamp)
                )
                display.takeUnless(model::isBurnExpiredNow)
            }
        model._messages.update { messages ->
            val seen = messages.mapTo(HashSet()) { it.clientMsgID }
            // seen.add returns false for an ID it already holds, so a row that repeats within the
            // page or already exists is kept only once.
            messages + appended.filter { seen.add(it.clientMsgID) }
        }
        model.formatAndEmitMessages()
        model.startBurnTimerIfNeeded()
    }
}
