/*
 * A callable action that asks the view model to invite the given targets to the group, passing
 * only each target's id, in list order.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.core.entity.kotlin.ShareTarget

internal class InviteMembersAction(
    private val fragment: EditGroupMemberFragment,
    private val groupId: Long,
    private val targets: List<ShareTarget>
) : () -> Unit {
    override operator fun invoke() {
        fragment.viewModel.inviteUsersToGroup(groupId, targets.map { it.id })
    }
}
