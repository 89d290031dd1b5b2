package com.meldatra.ui.chat.groupDetail.management

import com.meldatra.core.entity.kotlin.Group

/** The displayed ForbidAddFriendUi, or null when there is no group snapshot yet. */
internal fun buildForbidAddFriendUi(
    group: Group?,
    forbidden: Boolean,
): GroupManagementViewModel.ForbidAddFriendUi? =
    group?.let {
        // Forbidden if forced or the group disallows adding; the other two flags are always
        // opposite.
        GroupManagementViewModel.ForbidAddFriendUi(
            forbidden || !it.isCanAddFriend,
            !forbidden,
            forbidden,
        )
    }
