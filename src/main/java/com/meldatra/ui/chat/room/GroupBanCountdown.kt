/*
 * Renders one ban state over and over, waking near each minute boundary, until the fragment
 * reports no time left.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.delay
import timber.log.Timber

class GroupBanCountdown(private val fragment: BaseChatFragment) {
    suspend fun run(state: BaseChatViewModel.GroupBanState) {
        Timber.d("groupBanState update: allBan=${state.isAllBan}, userBan=${state.isUserBan}, selfRole=${fragment.viewModel.selfRole}")
        while (true) {
            // renderGroupBanState returns the time left. For example, 125_000 left gives a wait of
            // 51 + 4_999 = 5_050.
            val remaining = fragment.renderGroupBanState(state)
            if (remaining <= 0L) break
            // Re-render shortly after the remaining time crosses the next minute boundary
            delay(51 + ((remaining - 1) % 60_000L))
        }
    }
}
