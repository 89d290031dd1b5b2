/*
 * Collects invalid-message values only while the fragment's view is at least started.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class InvalidChatMessageLifecycleCollector(
    private val fragment: Fragment,
    private val flow: Flow<Any?>,
    private val chatFragment: BaseChatFragment
) {
    suspend fun run() {
        fragment.apply {
            // Collection restarts on each return to STARTED and is cancelled on stop; run suspends
            // until the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                InvalidChatMessageCollectLatest(flow, chatFragment).run()
            }
        }
    }
}
