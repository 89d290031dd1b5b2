/*
 * Collects ban states only while the view lifecycle is STARTED. repeatOnLifecycle cancels
 * collection on stop, restarts it on the next start, and suspends until destroyed.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class GroupBanStateStarter(private val fragment: BaseChatFragment, private val flow: Flow<BaseChatViewModel.GroupBanState>) {
    suspend fun start() = fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        GroupBanStateCollector(flow, fragment).collect()
    }
}
