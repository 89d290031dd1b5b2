package com.meldatra.ui.chat.groupDetail.application

/**
 * Header types of the group application list.
 */
enum class GroupApplicationHeaderType {
    /**
     * Declaration order sets the ordinals: PENDING is 0, RECENT is 1.
     */
    PENDING,
    RECENT,
}
