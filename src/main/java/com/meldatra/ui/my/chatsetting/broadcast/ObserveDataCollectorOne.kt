/*
 * Runs recipient collection through collectRecipients only while the fragment's view lifecycle is
 * at least STARTED.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun observeDataCollectorOne(
    fragment: Fragment,
    flow: Flow<List<BroadcastTarget>>,
    broadcastFragment: BroadcastMessageFragment
) {
    // The block is cancelled on stop and relaunched on start, and this call suspends until the
    // view is destroyed.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        broadcastFragment.collectRecipients(flow, broadcastFragment)
    }
}
