package chat.support

import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplySnapshot

/** The category id a tab carries, or null for the All / Uncategorized tabs. */
fun QuickReplyTab.tabCategoryId(): String? = when (this) {
    is QuickReplyTab.QuickReplyTabCategory -> id
    QuickReplyTab.QuickReplyTabAll, QuickReplyTab.QuickReplyTabUncategorized -> null
}

/**
 * Whether [tab] exists in this snapshot: the All / Uncategorized tabs always do; a category tab
 * only while that category is present.
 */
fun QuickReplySnapshot.isTabAvailable(tab: QuickReplyTab): Boolean = when (tab) {
    QuickReplyTab.QuickReplyTabAll, QuickReplyTab.QuickReplyTabUncategorized -> true
    is QuickReplyTab.QuickReplyTabCategory -> categories.any { it.id == tab.id }
}

/** Items shown for a tab: All shows every item, the others the items in their category (null for none). */
fun QuickReplySnapshot.itemsForTab(tab: QuickReplyTab): List<QuickReplyItem> = when (tab) {
    // All is unfiltered, so it also includes items in no category.
    QuickReplyTab.QuickReplyTabAll -> items
    QuickReplyTab.QuickReplyTabUncategorized -> itemsIn(null)
    is QuickReplyTab.QuickReplyTabCategory -> itemsIn(tab.id)
}

/**
 * Tab order is fixed: All first, then one tab per category in snapshot order, then Uncategorized
 * last. A category missing from a later snapshot drops its tab, and isTabAvailable then reports
 * false for it.
 */
fun QuickReplySnapshot.tabsFor(): List<QuickReplyTab> = buildList {
    add(QuickReplyTab.QuickReplyTabAll)
    addAll(categories.map { QuickReplyTab.QuickReplyTabCategory(it.id) })
    add(QuickReplyTab.QuickReplyTabUncategorized)
}
