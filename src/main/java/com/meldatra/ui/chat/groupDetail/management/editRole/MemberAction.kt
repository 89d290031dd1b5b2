package com.meldatra.ui.chat.groupDetail.management.editRole

// 成員可執行的動作
enum class MemberAction {
    /**
     * Produced per viewer and target role pair by calculateAvailableActions.
     */
    SET_ADMIN,      // 設為管理員
    SET_MEMBER,     // 設為普通成員
    TRANSFER_OWNER  // 轉讓群主
}
