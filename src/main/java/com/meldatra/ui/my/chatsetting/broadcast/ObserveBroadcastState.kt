package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

// Collects the flow into the fragment's collector while the view lifecycle is at least STARTED.
internal suspend fun Fragment.observeBroadcastState(
    flow: Flow<DeleteResult>,
    fragment: BroadcastAssistantFragment,
) {
    // Suspends until the view lifecycle is destroyed. Collection is cancelled below STARTED and
    // restarted on return.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // A new collector is built on every restart.
        flow.collect(DeleteResultCollector(fragment))
    }
}
