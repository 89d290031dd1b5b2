/*
 * Lists three join outcomes: joined, pending, or already a member.
 */
package com.meldatra.ui.qrcode

enum class GroupInviteJoinStatus {
    JOINED,
    PENDING,
    ALREADY_MEMBER
}
