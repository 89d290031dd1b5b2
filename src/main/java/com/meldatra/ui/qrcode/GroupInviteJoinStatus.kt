package com.meldatra.ui.qrcode

/**
 * Three possible outcomes of joining a group through an invite.
 */
internal enum class GroupInviteJoinStatus {
    JOINED,
    PENDING,
    ALREADY_MEMBER
}
