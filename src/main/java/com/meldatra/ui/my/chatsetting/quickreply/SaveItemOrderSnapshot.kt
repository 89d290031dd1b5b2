/*
 * Sends the OrderSaved event through the view model's events channel each time it is invoked with
 * a snapshot.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplySnapshot

internal class SaveItemOrderSnapshot(
    private val viewModel: QuickReplyManageViewModel,
) {
    suspend operator fun invoke(snapshot: QuickReplySnapshot) {
        viewModel._events.send(QuickReplyResult2.OrderSaved)
    }
}
