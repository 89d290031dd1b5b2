/*
 * Collects kick-out status values only while the fragment's view is at least started, restarting
 * collection each time it returns to STARTED.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class KickOutStatusLifecycleCollector(
    private val fragment: Fragment,
    private val flow: Flow<Any?>,
    private val chatFragment: BaseChatFragment
) {
    suspend fun run() {
        fragment.apply {
            // run suspends until the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                KickOutStatusCollect(flow, chatFragment).run()
            }
        }
    }
}
