/*
 * Gates group creation on the policy repository's availability flow, which it re-exposes
 * unchanged. evaluateAttempt reads the current value synchronously: ALLOWED proceeds, DENIED
 * blocks, and PENDING blocks while asking the repository to refresh with reason USER_ATTEMPT, so a
 * later attempt can pass once availability changes.
 */
package com.meldatra.ui.createGroup

import com.meldatra.core.repository.contract.GroupCreationAvailability
import com.meldatra.core.repository.contract.GroupCreationRefreshReason
import com.meldatra.core.repository.contract.IGroupCreationPolicyRepository
import com.meldatra.ui.base.BaseViewModel
import kotlinx.coroutines.flow.StateFlow

class GroupCreationGateViewModel(
    private val policyRepository: IGroupCreationPolicyRepository
) : BaseViewModel() {
    val availability: StateFlow<GroupCreationAvailability> = policyRepository.availability

    fun evaluateAttempt(): GroupCreationAttempt {
        return when (availability.value) {
            GroupCreationAvailability.ALLOWED -> GroupCreationAttempt.PROCEED
            GroupCreationAvailability.DENIED -> GroupCreationAttempt.BLOCK_DENIED
            GroupCreationAvailability.PENDING -> {
                // A refresh is requested on every pending attempt, and this attempt still returns
                // BLOCK_PENDING whatever the refresh later yields.
                policyRepository.requestRefresh(GroupCreationRefreshReason.USER_ATTEMPT)
                GroupCreationAttempt.BLOCK_PENDING
            }
        }
    }
}
