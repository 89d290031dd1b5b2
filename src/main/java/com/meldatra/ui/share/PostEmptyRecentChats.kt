/*
 * Clears the view model's recent-chat list by setting an empty list directly.
 */
package com.meldatra.ui.share

// 最近のチャット一覧を空にする。
internal suspend fun postEmptyRecentChats(viewModel: UnifiedShareViewModel) {
    viewModel._recentChats.value = emptyList()
}
