/*
 * Collects the flow into a StateCollector for editFragment only while fragment's view lifecycle is
 * STARTED or later, restarting collection on each return to STARTED.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun collectStateWhenStarted(
    fragment: Fragment,
    flow: Flow<Any?>,
    editFragment: EditGroupMemberFragment,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(StateCollector(editFragment))
    }
}
