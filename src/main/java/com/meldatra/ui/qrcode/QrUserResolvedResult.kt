/*
 * Carries a user resolved from a QR code, with friendship state and optional friend-request token
 * and session.
 */
package com.meldatra.ui.qrcode

import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.core.entity.kotlin.FriendRequestToken

data class QrUserResolvedResult(
    val userID: String,
    val nickname: String,
    val faceURL: String,
    val isFriend: Boolean,
    val virtualId: String,
    val friendRequestToken: FriendRequestToken?,
    val session: FriendRequestSession?
)
