/*
 * Restarts emoji-list collection each time the fragment's view lifecycle reaches STARTED and
 * cancels it when the view drops below STARTED, so updates arrive only while started.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.openim.api.model.CustomEmojiInfo
import kotlinx.coroutines.flow.Flow

internal suspend fun BroadcastMessageFragment.observeEmojiListOnStarted(
    fragment: Fragment,
    flow: Flow<List<CustomEmojiInfo>>,
    broadcastFragment: BroadcastMessageFragment,
) {
    // Returns only once the view lifecycle is destroyed.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        broadcastFragment.collectEmojiList(flow, broadcastFragment)
    }
}
