/*
 * Drives the fragment's action buttons from multi-select states, but only while its view lifecycle
 * is STARTED or later.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

private suspend fun CoroutineScope.observeMultiSelectStateOnStartedAlt(
    owner: Fragment,
    flow: Flow<BaseChatViewModel.MultiSelectActions>,
    chatFragment: BaseChatFragment,
) {
    // Tied to viewLifecycleOwner, so collection ends with the view rather than the fragment.
    owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeMultiSelectStateFlow(flow, chatFragment)
    }
}
