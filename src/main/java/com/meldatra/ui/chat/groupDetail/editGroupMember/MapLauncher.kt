/*
 * Collects the flow into a MapCollector for editFragment only while fragment's view lifecycle is
 * STARTED or later, restarting collection each time it returns to STARTED.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun collectMapWhenStarted(
    fragment: Fragment,
    flow: Flow<Any?>,
    editFragment: EditGroupMemberFragment,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(MapCollector(editFragment))
    }
}
