/*
 * Carries one invite result: a unique id, message string resource and optional summary.
 */
package com.meldatra.ui.chat.groupDetail.invite

import androidx.annotation.StringRes

data class InviteCompletion(
    val id: Long,
    @param:StringRes val messageRes: Int,
    val summary: GroupInviteSummary?
)
