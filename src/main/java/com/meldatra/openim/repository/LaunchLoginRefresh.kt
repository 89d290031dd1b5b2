package com.meldatra.openim.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

// Runs [refresh] once, then retries it after each delay in LOGIN_RETRY_DELAYS_MS while the data
// is still missing and the same session (by generation) is active.
internal suspend fun BusinessAccountRepository.runLoginRefresh(
    label: String,
    generation: Long,
    isMissing: () -> Boolean,
    refresh: suspend () -> Unit,
) {
    try {
        refresh()
        for (delayMs in BusinessAccountRepository.LOGIN_RETRY_DELAYS_MS) {
            if (!isMissing()) return
            delay(delayMs)
            // Recheck after the delay: the session may have ended or restarted with a new
            // generation meanwhile.
            val sameSession = synchronized(sessionLock) {
                sessionActive && sessionGeneration == generation
            }
            if (!sameSession || !isMissing()) return
            Timber.tag("BizAcct").i("[onSessionReady] retry %s after %dms", label, delayMs)
            refresh()
        }
    } catch (e: CancellationException) {
        // Rethrow cancellation so the coroutine stops; other failures end retrying and are only
        // logged.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "BusinessAccountRepository: login refresh of %s failed", label)
    }
}
