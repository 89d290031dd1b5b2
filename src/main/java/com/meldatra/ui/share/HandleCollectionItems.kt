/*
 * Stores the collection items on the view model's shareCollect, writing an empty list on empty
 * input or on any exception.
 */
package com.meldatra.ui.share

import timber.log.Timber

/**
 * 處理收藏項目：將清單存入 ViewModel
 */
suspend fun handleCollectionItems(
    items: List<String>,
    model: UnifiedShareViewModel,
) {
    try {
        if (items.isEmpty()) {
            model.shareCollect = emptyList()
            return
        }
        model.shareCollect = items
    } catch (e: Exception) {
        Timber.e(e, "處理收藏項目時出錯")
        model.shareCollect = emptyList()
    }
}
