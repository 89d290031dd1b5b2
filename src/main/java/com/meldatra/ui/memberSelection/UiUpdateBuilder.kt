/*
 * Assembles a UiUpdateData from a snapshot of member state. Search filtering and sorting are
 * delegated to the view model's filterAndSortMembers.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.ui.contacts.FriendSortOption

/**
 * 從內部狀態快照構建 UI 更新數據，並按搜尋關鍵字與排序選項過濾成員。
 */
class UiUpdateBuilder(private val model: MemberSelectionViewModel
) {
    suspend operator fun invoke(
        allMembers: List<ShareTarget>,
        searchQuery: String,
        sortOption: FriendSortOption,
        selectedMembers: List<ShareTarget>,
        tagMemberLimit: Int
    ): MemberSelectionViewModel.UiUpdateData {
        // Only the filtered list is derived. allMembers, selectedMembers and tagMemberLimit pass
        // through unchanged, so selectedMembers is not narrowed by the search query.
        val filteredMembers = model.filterAndSortMembers(allMembers, searchQuery, sortOption)
        return MemberSelectionViewModel.UiUpdateData(
            allMembers = allMembers,
            filteredMembers = filteredMembers,
            selectedMembers = selectedMembers,
            tagMemberLimit = tagMemberLimit
        )
    }
}
