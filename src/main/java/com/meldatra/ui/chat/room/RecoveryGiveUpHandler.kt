/*
 * Passes a history-recovery give-up report, with its possibly null Int, on to the view model.
 */
package com.meldatra.ui.chat.room

internal class RecoveryGiveUpHandler(private val receiver: BaseChatViewModel) {
    /** Forwards to [BaseChatViewModel.reportHistoryRecoveryGaveUp]. */
    fun onRecoveryGaveUp(integer: Int?) = receiver.reportHistoryRecoveryGaveUp(integer)
}
