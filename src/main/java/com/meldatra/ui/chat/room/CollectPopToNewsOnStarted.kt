package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.sdk.ResourceIds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Collects [flow] while the fragment's view lifecycle is at least STARTED; pops back to the news screen on true. */
private suspend fun collectPopToNewsOnStarted(
    fragment: Fragment,
    flow: Flow<Boolean>,
    chat: BaseChatFragment,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(object : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                // False values are ignored, so nothing navigates.
                if (value) {
                    // With inclusive false, the news destination stays on the stack and only the
                    // screens above it are removed.
                    chat.findNavController().popBackStack(ResourceIds.newsFragment, false)
                }
            }
        })
    }
}
