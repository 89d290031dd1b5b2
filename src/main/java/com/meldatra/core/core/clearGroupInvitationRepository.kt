/*
 * Clears the group invitation repository on logout, logging failures without stopping the rest of
 * logout.
 */
package com.meldatra.core.core

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * 群邀请仓库清理
 */
internal suspend fun VChatCore.Companion.clearGroupInvitationRepository() {
    try {
        groupInvitationRepository().onLogout()
    } catch (e: CancellationException) {
        // Rethrown before the Exception catch so cancelling the coroutine still stops it.
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Failed to clear GroupInvitationRepository")
    }
}
