/*
 * Holds the quick reply picker's screen state: load flags, the loaded snapshot, the chosen tab and
 * an unavailable flag. Both item lists are recomputed from the snapshot and tab on every read.
 */
package com.meldatra.ui.chat.room.quickreply

import chat.support.QuickReplyTab
import chat.support.itemsForTab
import chat.support.tabsFor
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplySnapshot

data class QuickReplyPickerState(
    val loading: Boolean = true,
    val loadFailed: Boolean = false,   // terminal failure, shown with a retry
    val snapshot: QuickReplySnapshot? = null,
    val tab: QuickReplyTab = QuickReplyTab.QuickReplyTabAll,
    val unavailable: Boolean = false
) {
    /**
     * Returns an empty list when the loaded snapshot has no items, and also when no snapshot is
     * loaded yet; otherwise returns the current tab's items.
     */
    val items: List<QuickReplyItem> get() = if (isEmpty) emptyList() else snapshot?.itemsForTab(tab) ?: emptyList()
    /**
     * Uses the same lookup as items but without the isEmpty check.
     */
    val itemsForTab: List<QuickReplyItem> get() = snapshot?.let { it.itemsForTab(tab) } ?: emptyList()

    // A snapshot was loaded but holds no items.
    val isEmpty: Boolean get() = snapshot?.items?.isEmpty() == true
}
