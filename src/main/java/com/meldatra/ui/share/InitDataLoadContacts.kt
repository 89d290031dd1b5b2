/*
 * Delegates loading of contacts to the view model's loadContacts.
 */
package com.meldatra.ui.share

/**
 * 載入聯絡人清單
 */
suspend fun initDataLoadContacts(
    model: UnifiedShareViewModel,
) {
    model.loadContacts()
}
