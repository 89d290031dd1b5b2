package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import localserver.ImServer

/** Signs the app's IM session in as [userID] (a token from the IM stand-in), after signing out whoever is in. */
suspend fun signIn(userID: String) {
    signOut()
    VChatCore.openIMClientManager.login(userID, ImServer.issueToken(userID))
}

/** Signs the app's IM session out, if anyone is signed in. */
suspend fun signOut() {
    val manager = VChatCore.openIMClientManager
    if (manager.currentUserID.isNotEmpty()) manager.logout(manager.currentUserID)
}
