/*
 * Passes each preview member list to the fragment's membersAdapter.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.entity.kotlin.GroupUser
import kotlinx.coroutines.flow.FlowCollector

class PreviewMembersCollector(private val fragment: GroupDetailFragment) : FlowCollector<List<GroupUser>?> {
    override suspend fun emit(value: List<GroupUser>?) {
        // A null list is skipped, leaving the adapter's current members in place.
        if (value != null) {
            fragment.membersAdapter.submitMembers(value)
        }
    }
}
