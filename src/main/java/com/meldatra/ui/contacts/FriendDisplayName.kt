package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * The name the contacts list shows and sorts by: the remark when set, else the nickname.
 */
internal val FriendEntity.displayName: String
    get() = remark?.takeIf { it.isNotBlank() } ?: nickname
