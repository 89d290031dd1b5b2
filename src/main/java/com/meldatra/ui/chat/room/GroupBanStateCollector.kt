/*
 * Runs a countdown for each emitted ban state, and collectLatest cancels a running countdown when
 * a newer state arrives.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class GroupBanStateCollector(
    private val flow: Flow<BaseChatViewModel.GroupBanState>,
    private val fragment: BaseChatFragment
) {
    suspend fun collect() = flow.collectLatest { state -> GroupBanCountdown(fragment).run(state) }
}
