/*
 * Returns the signed-in user's ID and session epoch, or null when login isn't ready, the ID is
 * blank, or reading the manager throws.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.FriendRequestSession

fun currentFriendRequestSession(): FriendRequestSession? = runCatching {
    val manager = VChatCore.openIMClientManager
    if (!manager.loginReady.value || manager.currentUserID.isBlank()) null else {
        FriendRequestSession(manager.currentUserID, manager.sessionEpoch.value)
    }
}.getOrNull()
