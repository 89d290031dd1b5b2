/*
 * Draws the common-groups section of another user's profile from each emitted state, using the
 * view model's blacklist flag, the fragment's nullable bindings and its adapter.
 */
package com.meldatra.ui.user

import androidx.core.view.isVisible
import com.meldatra.sdk.StringResources
import com.meldatra.ui.user.OtherUserInfoViewModel.CommonGroupsState
import kotlinx.coroutines.flow.FlowCollector

class CommonGroupsCollector(private val fragment: BaseOtherUserInfoFragment) : FlowCollector<CommonGroupsState> {
    override suspend fun emit(value: CommonGroupsState) {
        // The flag is read when each state arrives; while blacklisted the state is dropped and the
        // section stays as it was.
        val isBlacklisted = fragment.viewModel.isBlacklisted.value
        if (!isBlacklisted) {
            val isEmptyList = value.groups.isEmpty()

            fragment.bindings?.layoutGroupChats?.isVisible = true
            // A total of 3 makes the title end in " (3)", and a null total leaves the bare title.
            fragment.bindings?.tvGroupChatsTogetherTitle?.text =
                with(StringBuilder()) {
                    append(fragment.getString(StringResources.group_chats_together))
                    value.total?.let { append(" (${it})") }
                    toString()
                }

            fragment.bindings?.tvSeeAll?.isVisible = value.showViewAll

            // An empty list hides only the list, while the section and title stay visible.
            fragment.bindings?.recyclerView?.isVisible = !isEmptyList

            fragment.commonGroupsAdapter.submitList(value.groups)
        }
    }

}
