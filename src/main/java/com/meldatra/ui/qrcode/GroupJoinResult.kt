package com.meldatra.ui.qrcode

/**
 * Outcome of joining a group by an invite: the group and whether the join is done or pending.
 */
data class GroupJoinResult(
    val groupId: String,
    val joinStatus: GroupInviteJoinStatus,
)
