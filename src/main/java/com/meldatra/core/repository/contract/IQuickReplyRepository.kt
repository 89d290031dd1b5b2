package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

/**
 * Every mutation carries the expectedRevision the caller last loaded, alongside the target id or
 * order.
 */
interface IQuickReplyRepository {
    val available: StateFlow<Boolean>
    suspend fun load(): Any
    suspend fun refreshOnForeground(): Any
    suspend fun saveCategory(expectedRevision: Long, id: String, name: String): Any
    suspend fun deleteCategory(expectedRevision: Long, id: String): Any
    /**
     * orderedIds carries the full order of ids to apply, not a single move.
     */
    suspend fun reorderCategories(expectedRevision: Long, orderedIds: List<String>): Any
    suspend fun saveItem(expectedRevision: Long, draft: QuickReplyItemDraft): Any
    suspend fun deleteItem(expectedRevision: Long, id: String): Any
    suspend fun reorderItems(expectedRevision: Long, orderedIds: List<String>): Any
    fun clear()
}
