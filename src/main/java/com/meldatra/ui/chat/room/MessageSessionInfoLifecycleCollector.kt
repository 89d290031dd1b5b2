/*
 * Keeps message-session observation bound to the fragment's view lifecycle: collection runs while
 * the view is at least started, stops on stop, and restarts on the next start.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.core.database.entity.MessageSessionEntity
import kotlinx.coroutines.flow.Flow

class MessageSessionInfoLifecycleCollector(
    private val fragment: Fragment,
    private val flow: Flow<MessageSessionEntity?>,
    private val chatFragment: BaseChatFragment
) {
    /**
     * Suspends until the view is destroyed.
     */
    suspend fun run() {
        fragment.apply {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                MessageSessionInfoCollectLatest(flow, chatFragment).run()
            }
        }
    }
}
