/*
 * Clears the friend application repository on logout, logging failures instead of letting them
 * abort logout.
 */
package com.meldatra.core.core

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * 好友申请仓库清理
 */
internal suspend fun VChatCore.Companion.clearFriendApplicationRepository() {
    try {
        friendApplicationRepository().onLogout()
    } catch (e: CancellationException) {
        // Cancellation must be rethrown first, or the Exception catch would absorb it.
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Failed to clear friend application repository")
    }
}
