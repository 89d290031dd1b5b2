/*
 * Refreshes the fragment's delete button each time the adapter reports a selection count.
 */
package com.meldatra.ui.my.chatsetting.broadcast

class AdapterSelectionListener(
    private val fragment: BroadcastAssistantFragment,
) : (Int) -> Unit {

    override fun invoke(selectedCount: Int) {
        fragment.updateDeleteButtonState()
    }
}
