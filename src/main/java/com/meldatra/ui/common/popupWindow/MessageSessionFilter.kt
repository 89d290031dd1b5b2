/*
 * Filters for the message session list, each mapped to the string resource ID of its label.
 */
package com.meldatra.ui.common.popupWindow

import com.meldatra.sdk.StringResources

enum class MessageSessionFilter {
    ALL,
    UNREAD,
    GROUP;

    val displayNameRes: Int
        get() = when (this) {
            ALL -> StringResources.all
            UNREAD -> StringResources.unread
            GROUP -> StringResources.group_chats
        }
}
