/*
 * Delegates loading of tags to the view model's loadTags.
 */
package com.meldatra.ui.share

/**
 * 載入標籤清單
 */
suspend fun initDataLoadTags(
    model: UnifiedShareViewModel,
) {
    model.loadTags()
}
