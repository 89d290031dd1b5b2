/*
 * Immutable Compose-stable value carrying a message as plain text, a string resource id or a group
 * invite summary, each optional.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteSummary

@Immutable
internal data class ActionMessage(
    val text: String = "",
    @StringRes val textRes: Int = 0,
    val inviteSummary: GroupInviteSummary? = null,
)
