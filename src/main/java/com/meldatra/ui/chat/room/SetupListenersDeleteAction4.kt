/*
 * When invoked, asks the view model to delete the selected messages, passing true.
 */
package com.meldatra.ui.chat.room

private class SetupListenersDeleteAction4(
    private val fragment: BaseChatFragment
) : () -> Unit {
    override fun invoke(): Unit {
        fragment.viewModel.deleteSelectedMessages(true)
    }
}
