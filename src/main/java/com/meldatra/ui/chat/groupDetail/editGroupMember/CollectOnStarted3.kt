/*
 * Runs collectStarted3 over the flow of Long lists while the given fragment's view is at least
 * STARTED, and starts it again from scratch after each stop and restart.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectOnStarted3(
    fragment: Fragment,
    flow: Flow<List<Long>>,
    editFragment: EditGroupMemberFragment
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectStarted3(flow, editFragment)
    }
}
