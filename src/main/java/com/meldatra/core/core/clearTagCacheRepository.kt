/*
 * Clears the tag cache repository on logout, logging failures instead of aborting logout.
 */
package com.meldatra.core.core

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * 标签缓存清理
 */
internal suspend fun VChatCore.Companion.clearTagCacheRepository() {
    try {
        tagCacheRepository().onLogout()
    } catch (e: CancellationException) {
        // Rethrown first, because the Exception catch below would otherwise swallow cancellation.
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Failed to clear TagCacheRepository")
    }
}
