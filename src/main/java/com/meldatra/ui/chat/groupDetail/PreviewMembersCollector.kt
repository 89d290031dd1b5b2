package com.meldatra.ui.chat.groupDetail

import kotlinx.coroutines.flow.FlowCollector

class PreviewMembersCollector(private val fragment: GroupDetailFragment) : FlowCollector<List<GroupMember>?> {
    override suspend fun emit(value: List<GroupMember>?) {
        // A null emission keeps the adapter's current list instead of clearing it.
        if (value != null) {
            fragment.membersAdapter.submitItems(value)
        }
    }
}
