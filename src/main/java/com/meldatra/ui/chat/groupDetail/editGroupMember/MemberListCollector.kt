package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.bindStatus
import kotlinx.coroutines.flow.FlowCollector

internal class MemberListCollector(private val fragment: EditGroupMemberFragment) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
            // Throws unless the value is a Pair; element types go unchecked.
            @Suppress("UNCHECKED_CAST")
            val (items, state) = value as Pair<List<GroupUser>, GroupMemberNames.SearchStatus>
            fragment.updateMemberList(items)
            fragment.bindings?.memberSearchStatus?.bindStatus(
                state = state,
                isEmptyResult = items.isEmpty() && fragment.bindings?.etSearch?.text?.isNotBlank() == true,
                retry = MemberSearchRetry(fragment.viewModel)
            )
        }
}
