/*
 * Takes pairs of search rows and name-lookup state, puts the rows into the fragment's list, then
 * updates the search status view.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.bindStatus
import kotlinx.coroutines.flow.FlowCollector

internal class MemberListCollector(private val fragment: EditGroupMemberFragment) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
            // Every emission must be this Pair, or the cast throws.
            val (items, state) = value as Pair<List<GroupMemberSearchRow>, GroupMemberNames.State>
            fragment.updateMemberList(items)
            fragment.bindings?.memberSearchStatus?.bindStatus(
                state = state,
                unresolved = items.isEmpty() && fragment.bindings?.etSearch?.text?.isNotBlank() == true,
                onRetry = RetryMemberNamesAction(fragment.viewModel)
            )
        }
}
