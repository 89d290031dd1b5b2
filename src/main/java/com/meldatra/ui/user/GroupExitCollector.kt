/*
 * On each group exit emission, whatever the reason, it marks the group as left and bumps
 * permissionRevision. It also cancels permissionJob and stores a success holding only the group
 * and user ids. The bump makes any in-flight permission read in ApplyFriendRunner get dropped.
 */
package com.meldatra.ui.user

import com.meldatra.core.entity.kotlin.GroupFriendPermissionContext
import com.meldatra.core.repository.contract.GroupExitReason
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

private class GroupExitCollector(
    private val viewModel: OtherUserInfoViewModel,
    private val groupId: Long,
    private val userId: Long,
) : FlowCollector<GroupExitReason> {
    override suspend fun emit(value: GroupExitReason) {
        viewModel.groupCardExited = true
        viewModel.permissionRevision++
        viewModel.permissionJob?.cancel()
        viewModel._groupCardPermission.value = DataResult.SuccessResult(
            GroupFriendPermissionContext(groupId = groupId, targetUserId = userId),
        )
    }
}
