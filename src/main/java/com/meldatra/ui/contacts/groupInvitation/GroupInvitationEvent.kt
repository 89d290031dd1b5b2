/*
 * Defines the outcomes a group invitation screen emits: idle, an action error with code, message
 * and source, cancel, or group navigation.
 */
package com.meldatra.ui.contacts.groupInvitation

import com.meldatra.ui.base.ErrSource

sealed class GroupInvitationEvent {
    object Idle : GroupInvitationEvent()
    data class ActionError(val errCode: Int, val errMsg: String, val source: ErrSource) :
        GroupInvitationEvent()

    object Cancel : GroupInvitationEvent()
    data class NavigateGroup(val groupID: String) : GroupInvitationEvent()
}
