package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Collects the business badge flow while the fragment's view is at least STARTED.
 */
private class SetupBusinessBadgesCollector(
    private val fragment: Fragment,
    private val flow: Flow<*>,
    private val chatFragment: BaseChatFragment
) {
    /**
     * Suspends until the view lifecycle is destroyed. Reading viewLifecycleOwner before the
     * fragment has a view throws.
     */
    suspend fun invokeSuspend() {
        // The block is cancelled whenever the view drops below STARTED, and a fresh inner
        // collector starts on each return.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            SetupBusinessBadgesInner(flow, chatFragment).invoke(this)
        }
    }
}
