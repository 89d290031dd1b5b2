/*
 * Builds one order from all of the snapshot's category IDs and the desired visible order, writes
 * it with the snapshot's revision, and passes handleWrite a block that emits OrderSaved.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import chat.support.IdOrdering
import com.meldatra.core.repository.contract.QuickReplySnapshot

suspend fun QuickReplyManageViewModel.saveCategoryOrderWrite(snapshot: QuickReplySnapshot, desiredVisible: List<String>)
    {
        val full = IdOrdering.reorderVisible(snapshot.allCategoryIds,
            desiredVisible)
        handleWrite(repository.reorderCategories(snapshot.revision, full)) {
            _events.send(QuickReplyResult2.OrderSaved)
            }
    }
