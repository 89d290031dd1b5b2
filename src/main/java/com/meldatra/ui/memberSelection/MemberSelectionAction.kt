/*
 * Names the operation a member-selection screen is opened for; it travels as that screen's
 * required action argument.
 */
package com.meldatra.ui.memberSelection

/**
 * 成员选择操作类型
 */
enum class MemberSelectionAction {
    INVITE_TO_GROUP,
    SET_AS_ADMIN,
    FORWARD_MESSAGE, // 消息转发选择目标
    CREATE_GROUP,
    SHARE_CONTENT,
    VOICE_CALL_INVITE,
    ADD_TAG,  // 标签成员添加
    CUSTOM
}
