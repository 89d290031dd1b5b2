package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Collects [flow] while the fragment's view lifecycle is at least STARTED. */
internal suspend fun collectConfirmedRosterVersionOnStarted(
    fragment: Fragment,
    flow: Flow<Number>,
    chat: BaseChatFragment,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(object : FlowCollector<Number> {
            override suspend fun emit(value: Number) {
                // Non-positive values, non-group chats and roles below 9 are ignored; toLong
                // truncates, so 0.5 counts as 0.
                if (value.toLong() > 0L && chat.viewModel.isGroupChat() && chat.viewModel.selfRole >= 9) {
                    // Only the first call after the fragment starts asks for a capability recheck
                    chat.departedCleanupCoordinator.onDeparted(
                        chat.viewModel.roomGroupId.toString(),
                        !chat.departedCapabilityRechecked,
                    )
                    // Set after the call, so later emissions pass false unless the flag is
                    // cleared.
                    chat.departedCapabilityRechecked = true
                }
            }
        })
    }
}
