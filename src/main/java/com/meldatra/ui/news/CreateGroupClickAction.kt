/*
 * Handles a tap on create-group: the gate view model judges the attempt, and the result either
 * navigates, shows a denial, or is ignored for any other value.
 */
package com.meldatra.ui.news

import androidx.navigation.fragment.findNavController
import com.meldatra.ui.createGroup.GroupCreationAttempt
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.utils.extension.navigateSafely

class CreateGroupClickAction(
    private val fragment: NewsFragment
) : () -> Unit {
    override fun invoke() {
        when (fragment.groupCreationGateViewModel.evaluateAttempt()) {
            // Member selection opens in create-group mode with an empty array of preselected ids.
            GroupCreationAttempt.PROCEED -> fragment.findNavController().navigateSafely(
                NewsFragmentDirections.actionNewsFragmentToMemberSelectionFragment(
                    action = MemberSelectionAction.CREATE_GROUP,
                    longArrayOf()
                )
            )
            GroupCreationAttempt.BLOCK_DENIED -> fragment.showCreateGroupDenied()
            else -> Unit
        }
    }
}
