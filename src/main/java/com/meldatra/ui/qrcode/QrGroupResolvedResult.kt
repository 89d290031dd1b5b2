/*
 * Carries group data resolved from a QR code, including invite token and membership.
 */
package com.meldatra.ui.qrcode

data class QrGroupResolvedResult(
    val inviteToken: String,
    val groupID: String,
    val groupName: String,
    val faceURL: String,
    val memberCount: Int,
    val needVerification: Int,
    val isMember: Boolean
)
