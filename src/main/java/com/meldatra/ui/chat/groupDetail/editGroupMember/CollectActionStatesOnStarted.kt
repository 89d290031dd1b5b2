/*
 * Runs the action-state collection while the given fragment's view lifecycle is at least STARTED.
 * It is cancelled below that state and restarted on each return, and the call suspends until that
 * lifecycle is destroyed.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectActionStatesOnStarted(
    fragment: Fragment,
    flow: Flow<DataResult<*>>,
    editFragment: EditGroupMemberFragment
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectActionStates(flow, editFragment)
    }
}
