/*
 * When called, invites the chosen share targets to the given group. Only their ids are passed to
 * the fragment's view model.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.entity.kotlin.ShareTarget

internal class InviteMembersAction(
    private val fragment: GroupDetailFragment,
    private val groupId: Long,
    private val targets: List<ShareTarget>,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.inviteUsersToGroup(groupId, targets.map { it.id })
    }
}
