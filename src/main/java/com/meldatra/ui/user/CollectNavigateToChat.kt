/*
 * Collects conversation and user id pairs and hands them to chat navigation only while the view is
 * at least STARTED, so no navigation is attempted while it is stopped.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun Fragment.collectNavigateToChat(
    navigateToChatFlow: Flow<Pair<Long, Long>>,
    fragment: BaseOtherUserInfoFragment
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        navigateToChatFlow.collect(NavigateToChatCollector(fragment))
    }
}
