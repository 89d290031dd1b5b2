/*
 * Callback asking the view model to remove userId from the group given in the fragment's
 * arguments.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

internal class RemoveMemberAction(
    private val fragment: EditGroupMemberFragment,
    private val userId: Long
) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.removeMember(fragment.args.groupId, userId)
    }
}
