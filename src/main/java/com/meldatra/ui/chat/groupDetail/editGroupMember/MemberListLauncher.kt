/*
 * Collects the flow into a MemberListCollector with no lifecycle gating, suspending until it
 * completes or is cancelled.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import kotlinx.coroutines.flow.Flow

internal suspend fun collectMemberList(
    flow: Flow<Any?>,
    fragment: EditGroupMemberFragment,
) {
    flow.collect(MemberListCollector(fragment))
}
