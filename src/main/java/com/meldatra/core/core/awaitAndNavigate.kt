/*
 * Waits for the background cleanup task, then navigates after logout; if the task failed, await
 * rethrows and navigation is skipped.
 */
package com.meldatra.core.core

import com.meldatra.core.event.LogoutReason
import kotlinx.coroutines.Deferred

/**
 * 等待后台清理任务完成，然后执行登出后的跳转。
 */
internal suspend fun VChatCore.Companion.awaitAndNavigate(
    cleanupTask: Deferred<*>,
    wsDisconnectedAt: Long,
    reason: LogoutReason
) {
    cleanupTask.await()
    navigateAfterLogout(wsDisconnectedAt, reason)
}
