/*
 * Passes the pre-logout user id, possibly null, to the OpenIM manager's logout; runCatching turns
 * any Throwable, cancellation included, into a warning.
 */
package com.meldatra.core.core

import com.meldatra.openim.client.OpenIMClientManager
import timber.log.Timber

/**
 * OpenIM 殘留業務 token 清理（best-effort），失敗只記錄。
 */
internal suspend fun VChatCore.Companion.forceClearResidualTokens(
    openIMManager: OpenIMClientManager,
    preLogoutUserId: String?,
) {
    runCatching {
        openIMManager.logout(preLogoutUserId)
    }.onFailure {
        Timber.w(it, "OpenIM residual business token clear failed")
    }
}
