/*
 * Forwards a resend request for a history row to the fragment.
 */
package com.meldatra.ui.my.chatsetting.broadcast

class AdapterResendListener(
    private val fragment: BroadcastAssistantFragment,
) {

    fun onResend(item: BroadcastHistoryUiItem) {
        fragment.resendFromItem(item)
    }
}
