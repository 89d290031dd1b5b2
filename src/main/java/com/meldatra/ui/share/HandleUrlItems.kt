/*
 * Stores the URL items on the view model's shareUrls; empty input or any exception leaves
 * shareUrls as an empty list.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.UrlItem
import timber.log.Timber

/**
 * 處理 URL 項目：將清單存入 ViewModel
 */
suspend fun handleUrlItems(
    items: List<UrlItem>,
    model: UnifiedShareViewModel,
) {
    try {
        if (items.isEmpty()) {
            model.shareUrls = emptyList()
            return
        }
        model.shareUrls = items
    } catch (e: Exception) {
        Timber.e(e, "處理 URL 項目時出錯")
        model.shareUrls = emptyList()
    }
}
