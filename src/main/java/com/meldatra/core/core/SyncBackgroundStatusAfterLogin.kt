package com.meldatra.core.core

import com.meldatra.openim.client.OpenIMClientManager

import timber.log.Timber

/**
 * Reconcile OpenIM foreground/background state with current app visibility after login.
 *
 * If the client supports foreground recovery, the current state goes to the lifecycle bridge;
 * otherwise the background status is only set when the app is not in the foreground.
 * Failures are logged, not rethrown.
 */
internal suspend fun OpenIMClientManager.syncBackgroundStatusAfterLogin() {
    runCatching {
        val inForeground = VChatCore.foregroundMonitor().isInForeground
        if (supportsForegroundRecovery()) {
            VChatCore.lifecycleBridge().onForegroundChanged(inForeground)
            // With foreground recovery, the bridge receives either state, and the direct
            // background flag below is skipped.
            return@runCatching
        }
        // Only the background case is pushed here; a foreground app leaves the status untouched.
        if (!inForeground) {
            setAppBackgroundStatus(true)
        }
    }.onFailure { e ->
        Timber.tag("AuthFlow").w(e, "syncBackgroundStatusAfterLogin failed")
    }
}
