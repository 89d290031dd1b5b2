/*
 * Completes a shared active logout through runSharedActiveLogout, supplying callbacks that clear
 * the entry code, clean organization data and navigate, then logs the outcome. Organization
 * cleanup runs the cleaner first; only a complete result launches best-effort cache cleaning and
 * waits for the background task.
 */
package com.meldatra.core.core

import com.meldatra.core.event.LogoutReason
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

internal suspend fun VChatCore.Companion.finishSharedActiveLogout(
    logoutJob: Job,
    reason: LogoutReason,
    pendingOrgChange: OrgChangeContext?,
    cleanupTask: Deferred<OrgCleanupResult>,
    wsDisconnectedAt: Long
) {
    val shouldNavigateAfterJoin = runSharedActiveLogout(
        logoutJob = logoutJob,
        clearEntryCodeAfterSuccessfulLogout = { openIMClientManager.clearEntryCode() },
        cleanupOrgChange = {
            cleanupOrgChange(
                context = pendingOrgChange,
                backgroundCleanupTask = cleanupTask
            )
        },
        navigateAfterCompletion = { navigateAfterLogout(wsDisconnectedAt, reason) }
    )

    // False means organization cleanup was not verified, so no navigation happened and this is
    // logged as an error.
    if (shouldNavigateAfterJoin) {
        Timber.d("VChatCore shared active logout completed with reason: $reason")
    } else {
        Timber.tag("OrgIsolation").e(
            "VChatCore shared active logout did not navigate because organization cleanup was not verified"
        )
    }
}

private suspend fun VChatCore.Companion.cleanupOrgChange(
    context: OrgChangeContext?,
    backgroundCleanupTask: Deferred<OrgCleanupResult>
): OrgCleanupResult {
    val cleaner = orgChangeDataCleaner()
    val clientId = clientConfig.clientId
    val result = cleaner.clean(
        newEntryCode = "",
        newClientId = clientId,
        context = context ?: OrgChangeContext(previousClientId = clientId, wasLoggedIn = true),
        trigger = OrgCleanupTrigger.SHARED_USER_LOGOUT
    )
    if (result.isComplete) {
        // Launched without joining, so best-effort cache cleaning never delays returning the
        // result.
        coreScope.launch {
            cleaner.cleanCachesBestEffort()
        }
        backgroundCleanupTask.await()
    }
    return result
}
