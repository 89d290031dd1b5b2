/*
 * Clears the blacklist repository on logout, logging failures so that logout continues.
 */
package com.meldatra.core.core

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * 黑名单仓库清理
 */
internal suspend fun VChatCore.Companion.clearBlacklistRepository() {
    try {
        blacklistRepository().onLogout()
    } catch (e: CancellationException) {
        // Rethrown ahead of the generic catch so coroutine cancellation is not swallowed.
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Failed to clear IBlacklistRepository")
    }
}
