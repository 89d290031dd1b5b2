package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Collects the action state changes of the group member screen
 */
internal suspend fun collectActionStates(
    flow: Flow<DataResult<*>>,
    fragment: EditGroupMemberFragment
) {
    // Every emission, including Loading and Idle, reaches ActionStateCollector.
    flow.collect(ActionStateCollector(fragment))
}
