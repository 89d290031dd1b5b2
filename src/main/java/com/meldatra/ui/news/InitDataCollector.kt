/*
 * Enables the add-menu popup's create-group item only for ALLOWED and disables it for any other
 * value; with no active popup the value is dropped.
 */
package com.meldatra.ui.news

import com.meldatra.core.repository.contract.GroupCreationAvailability
import kotlinx.coroutines.flow.FlowCollector

class InitDataCollector(
    private val fragment: NewsFragment
) : FlowCollector<GroupCreationAvailability> {
    override suspend fun emit(value: GroupCreationAvailability) {
        fragment.activeAddMenuPopup?.setCreateGroupEnabled(
            value == GroupCreationAvailability.ALLOWED
        )
    }
}
