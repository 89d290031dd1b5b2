/*
 * Defers a text send and captures the text when constructed, so later edits are not what gets
 * sent.
 */
package com.meldatra.ui.my.chatsetting.broadcast

internal class SetupListenersSendAction(private val fragment: BroadcastMessageFragment, private val text: String) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.sendText(text)
    }
}
