/*
 * Collects the group-status flow only while the host's view is at least STARTED, cancelling on
 * stop and restarting on each start until the view is destroyed.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class GroupStatusStartedObserver(
    private val host: Fragment,
    private val flow: Flow<Any?>,
    private val chatFragment: BaseChatFragment,
) {
    suspend operator fun invoke() {
        host.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            GroupStatusObserver(flow, chatFragment).invoke()
        }
    }
}
