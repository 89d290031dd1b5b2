/*
 * Returns the given sort option unchanged; the alias map is accepted but never affects the result.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.ui.contacts.FriendSortOption

/**
 * 排序選項選擇器
 *
 * 直接返回當前排序選項；群別名映射不參與決策。
 */
class SortOptionSelector {
    suspend operator fun invoke(
        originalOption: FriendSortOption,
        aliases: Map<Long, GroupUser>
    ): FriendSortOption {
        return originalOption
    }
}
