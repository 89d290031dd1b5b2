/*
 * Collects the flow only while the fragment's view lifecycle is at least STARTED, and hands each
 * value to a BanStatusCollector. Collection stops on stop and starts again on each new start.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

internal class BanStatusOnStarted(
    private val fragment: Fragment,
    private val flow: Flow<*>,
    private val chatFragment: BaseChatFragment
) {
    suspend fun observe() {
        // This needs the view lifecycle owner, so call observe only after the view exists; the
        // call suspends until that lifecycle is destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            (flow as Flow<DataResult<*>>).collect(BanStatusCollector(chatFragment))
        }
    }
}
