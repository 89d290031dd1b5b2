package com.meldatra.core.core

import com.meldatra.openim.client.OpenIMClientManager
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * 執行真正的登出邏輯（含 OpenIM 清理）。
 * Best-effort server call with a short timeout, then OpenIM SDK logout,
 * then session state reset.
 */
internal suspend fun VChatCore.Companion.doLogoutInCoroutine(
    serverLogoutEnabled: Boolean,
    networkAvailable: Boolean,
    openIMManager: OpenIMClientManager,
    preLogoutUserId: String?,
) {
    // Call /account/logout for server-side token invalidation (best-effort, short timeout)
    // Skipped unless both flags are set
    if (serverLogoutEnabled && networkAvailable) {
        // Also catches the timeout, so a server call slower than 3 s is abandoned and SDK logout
        // still runs.
        kotlin.runCatching {
            withTimeout(3_000L) {
                logoutOpenIMFromRest()
            }
        }.onFailure {
            Timber.tag("AuthFlow").w(it, "/account/logout failed (best-effort)")
        }
    }
    // Then logout OpenIM SDK
    try {
        openIMManager.logout(preLogoutUserId)
    } catch (e: Exception) {
        Timber.w(e, "OpenIM logout failed in coroutine")
    }
    // Reached whether or not the server or SDK logout above failed.
    clearSessionState()
}
