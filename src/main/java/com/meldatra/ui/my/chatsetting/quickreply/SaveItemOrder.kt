/*
 * Saves a new quick reply order by passing a repository reorder write, tagged with the snapshot
 * revision, to the view model's handleWrite.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import chat.support.IdOrdering
import com.meldatra.core.repository.contract.QuickReplySnapshot

internal class SaveItemOrder(
    private val snapshot: QuickReplySnapshot,
    private val orderedIds: List<String>,
    private val viewModel: QuickReplyManageViewModel,
) {
    suspend operator fun invoke() {
        // Combines every item id in the snapshot with the caller's order of ids.
        val updatedOrdering = IdOrdering.reorderVisible(snapshot.allItemIds, orderedIds)
        viewModel.handleWrite(
            viewModel.repository.reorderItems(snapshot.revision, updatedOrdering)
        ) {
            viewModel._events.send(QuickReplyResult2.OrderSaved)
        }
    }
}
