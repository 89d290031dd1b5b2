package com.meldatra.ui.my.chatsetting.quickreply

import chat.support.QuickReplyTab
import com.meldatra.core.repository.contract.QuickReplySnapshot
import kotlinx.coroutines.flow.update

/** Runs once a category delete has been written: resets the tab and reports the deletion. */
internal suspend fun QuickReplyManageViewModel.deleteCategoryOnSnapshot(snapshot: QuickReplySnapshot) {
    // The deleted category may be the open tab, so switch to Uncategorized before reporting.
    _state.update { it.copy(tab = QuickReplyTab.QuickReplyTabUncategorized) }
    _events.send(QuickReplyResult2.CategoryDeleted)
}
