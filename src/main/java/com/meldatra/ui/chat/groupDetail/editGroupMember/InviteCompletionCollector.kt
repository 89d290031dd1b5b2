/*
 * Reacts to invite completions for the edit-member screen, skipping null values. Each non-null
 * completion dismisses a MemberSelectionDialogFragment found under the tag "MemberSelectionDialog"
 * in the parent fragment manager, if one is present. A fragment of another type under that tag
 * stays open. The completion is then acknowledged by its id.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.ui.chat.groupDetail.invite.InviteCompletion
import com.meldatra.ui.common.memberSelection.MemberSelectionDialogFragment
import kotlinx.coroutines.flow.FlowCollector

internal class InviteCompletionCollector(
    private val fragment: EditGroupMemberFragment
) : FlowCollector<InviteCompletion?> {
    override suspend fun emit(value: InviteCompletion?) {
        if (value != null) {
            // Close any open member selection dialog
            val dialog = fragment.parentFragmentManager.findFragmentByTag("MemberSelectionDialog")
            (dialog as? MemberSelectionDialogFragment)?.dismiss()
            
            // Acknowledge the completed invite
            fragment.viewModel.ackInviteCompletion(value.id)
        }
    }
}
