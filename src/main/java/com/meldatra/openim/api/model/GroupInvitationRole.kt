package com.meldatra.openim.api.model

/**
 * 群邀请列表的 role 查询参数取值 (`invitee | inviter`).
 */
object GroupInvitationRole {
    /** 我是被邀请人 — 「收到的邀请」列表. */
    const val INVITEE = "invitee"

    /** 我是邀请人 — 「我发出的邀请」列表. */
    const val INVITER = "inviter"
}
