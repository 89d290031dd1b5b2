/*
 * Collects member-status updates only while the view lifecycle is STARTED, cancelling on stop and
 * starting a fresh collection on each restart.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class GroupMemberStatusStarter(private val fragment: BaseChatFragment, private val flow: Flow<Map<*, *>>) {
    suspend fun start() = fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        GroupMemberStatusCollect(flow, fragment).collect()
    }
}
