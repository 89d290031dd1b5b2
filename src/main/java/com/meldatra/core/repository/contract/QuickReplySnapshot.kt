/*
 * Holds one revision of quick reply state: item count, size and length limits, categories, visible
 * items and all item and category IDs.
 */
package com.meldatra.core.repository.contract

data class QuickReplySnapshot(
    val revision: Long,
    val count: Int,
    val limit: Int,
    val maxFileSizeBytes: Long,
    val textMaxLength: Int,
    val categoryNameMaxLength: Int,
    val categories: List<QuickReplyCategory>,
    val items: List<QuickReplyItem>,
    val allItemIds: List<String>,
    val allCategoryIds: List<String>
) {
    /** true while count is below limit. */
    val canAdd: Boolean get() = count < limit

    /**
     * Matches with ==, so passing null returns the items that have no category.
     */
    fun itemsIn(categoryId: String?): List<QuickReplyItem> = items.filter { it.categoryId == categoryId }
}
