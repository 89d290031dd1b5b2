/*
 * Manages quick reply categories and items. load and every mutation return a QuickReplyResult, and
 * each mutation takes an expectedRevision alongside its ids or draft. available is a StateFlow
 * flag, and clear is a plain, non-suspending call.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

interface IQuickReplyRepository {
    val available: StateFlow<Boolean>
    suspend fun load(): QuickReplyResult
    suspend fun refreshOnForeground(): Unit
    suspend fun saveCategory(expectedRevision: Long, id: String?, name: String): QuickReplyResult
    suspend fun deleteCategory(expectedRevision: Long, id: String): QuickReplyResult
    suspend fun reorderCategories(expectedRevision: Long, orderedIds: List<String>): QuickReplyResult
    suspend fun saveItem(expectedRevision: Long, draft: QuickReplyItemDraft): QuickReplyResult
    suspend fun deleteItem(expectedRevision: Long, id: String): QuickReplyResult
    suspend fun reorderItems(expectedRevision: Long, orderedIds: List<String>): QuickReplyResult
    fun clear()
}
