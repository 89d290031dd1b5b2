/*
 * Feeds multi-select states to the fragment's action buttons, collecting only while the fragment's
 * view lifecycle is at least STARTED.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

private suspend fun CoroutineScope.observeMultiSelectStateOnStarted(
    owner: Fragment,
    flow: Flow<BaseChatViewModel.MultiSelectActions>,
    chatFragment: BaseChatFragment,
) {
    // Collection is cancelled below STARTED and restarted fresh on return.
    owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeMultiSelectStateFlow(flow, chatFragment)
    }
}
