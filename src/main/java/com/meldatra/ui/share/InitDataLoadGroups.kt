/*
 * Delegates loading of groups to the view model's loadGroups.
 */
package com.meldatra.ui.share

/**
 * 載入群組清單
 */
suspend fun initDataLoadGroups(
    model: UnifiedShareViewModel,
) {
    model.loadGroups()
}
