/*
 * Sets up per-user services after authentication: the friend cache, OpenIM SDK login,
 * session-scoped monitors and the Sentry user. The OpenIM login waits for any earlier SDK logout
 * job first. It then checks, under VChatCore.sessionLock, that this login is still the current one
 * before starting sessions. Only a login that passes that check registers listeners, touches
 * CallRepository and starts post-login tasks. Exceptions are logged and swallowed at both levels,
 * so callers never see a failure.
 */
package com.meldatra.core.core

import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.GroupCreationRefreshReason
import com.meldatra.core.utils.SentryUserHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.context.GlobalContext
import timber.log.Timber

/**
 * Friend cache, OpenIM login, session setup, CallRepository, and Sentry for a single userID.
 */
internal suspend fun CoroutineScope.initializeUserServices(userID: String, imToken: String, loginStamp: Long) {
    // A failure in any step is logged here and skips the remaining steps, but it is not propagated
    // to the caller.
    try {
        // A non-numeric userID initializes the cache with 0L.
        VChatCore.friendCacheService.initialize(userID.toLongOrNull() ?: 0L)
        // loginToOpenIM catches its own exceptions, so the Sentry update still runs after a failed
        // login.
        loginToOpenIM(userID, imToken, loginStamp)
        SentryUserHelper.updateSentryUser()
        Timber.d("initUserServices completed for userID=$userID")
    } catch (e: Exception) {
        Timber.e(e, "Error initializing user services for userID=$userID")
    }
}

private suspend fun CoroutineScope.loginToOpenIM(userID: String, imToken: String, loginStamp: Long) {
    // Set only after client.login returns, so the catch block can tell an SDK login failure from a
    // failure in later setup.
    var sdkLoggedIn = false
    try {
        val client = VChatCore.openIMClientManager
        // If the client is not initialized, no login is attempted and no session is started.
        if (!client.isInitialized()) {
            Timber.d("OpenIM not initialized")
            return
        }

        Timber.tag("AuthFlow").d("initUserServices: OpenIM login attempt userID=$userID, imTokenLength=${imToken.length}")
        VChatCore.prepareOpenIMLogin()
        // Wait briefly for a previous SDK logout to finish before logging in again.
        val joinResult = withTimeoutOrNull(5_000L) { VChatCore.sdkLogoutJob?.join() }
        // A null joinResult also comes from a null sdkLogoutJob, because the safe call yields
        // null; the extra check limits the warning to a real timeout.
        if (VChatCore.sdkLogoutJob != null && joinResult == null) {
            Timber.tag("AuthFlow")
                .w("sdkLogoutJob join timed out after 5000ms, Layer 1 token-aware login will recover")
        }
        // Cleared so a later login does not wait on the same job again.
        VChatCore.sdkLogoutJob = null
        // Warns if the SDK login has not returned after 15 seconds.
        val pendingReport = VChatCore.coreScope.launch {
            delay(15_000L)
            Timber.w("OpenIM SDK login still pending after %d ms", 15_000L)
        }
        try {
            client.login(userID, imToken)
        } finally {
            // Cancelled whether login returns or throws, so the warning appears only when login
            // takes longer than 15 seconds.
            pendingReport.cancel()
        }
        sdkLoggedIn = true
        Timber.tag("AuthFlow").d("initUserServices: OpenIM login success userID=$userID")
        var isCurrentLogin = false
        // The staleness check and the session-start calls run as one step for any other code that
        // holds the same lock.
        synchronized(VChatCore.sessionLock) {
            // Only start the session if this login is still the current one.
            if (loginStamp == VChatCore.currentLoginStamp && VChatCore.currentUserID == userID && !VChatCore.isLoggedOut) {
                isCurrentLogin = true
                VChatCore.sessionCoordinator.onSessionReady()
                VChatCore.groupCreationRepository.beginAuthenticatedSession()
                VChatCore.groupCreationRepository.requestRefresh(GroupCreationRefreshReason.LOGIN_READY)
                // PreferencesManager is resolved from Koin's root scope.
                val preferencesManager = GlobalContext.get().scopeRegistry.rootScope.get<PreferencesManager>()
                VChatCore.endpointHealthMonitor.beginAuthenticatedSession(
                    VChatCore.resolveEntryCode(preferencesManager.entryCode), userID
                )
                VChatCore.endpointHealthMonitor.requestRefresh()
                VChatCore.externalAgentMonitor.beginAuthenticatedSession(
                    VChatCore.resolveEntryCode(preferencesManager.entryCode), userID
                )
                VChatCore.externalAgentMonitor.requestRefresh()
                VChatCore.providerHealthMonitor.beginAuthenticatedSession(
                    VChatCore.resolveEntryCode(preferencesManager.entryCode), userID
                )
                VChatCore.providerHealthMonitor.requestRefresh()
                val lineSamplingPolicy = VChatCore.lineSamplingPolicyCoordinator
                // The foreground state is passed before the sampling session begins.
                lineSamplingPolicy.onForegroundChanged(VChatCore.appStateObserver.isInForeground)
                lineSamplingPolicy.beginAuthenticatedSession(
                    VChatCore.clientConfig.clientId,
                    "prod",
                    VChatCore.resolveEntryCode(preferencesManager.entryCode),
                    userID
                )
                // A diagnostic start failure is logged, so it does not reach the outer catch.
                runCatching {
                    VChatCore.remoteDiagnostic.startSession(
                        "prod", VChatCore.resolveEntryCode(preferencesManager.entryCode), userID
                    )
                }.onFailure { Timber.w(it, "RemoteDiagnostic: session start failed") }
            }
        }
        // A stale login leaves the SDK logged in but registers no listeners and starts no
        // post-login tasks.
        if (!isCurrentLogin) return
        VChatCore.registerOpenIMListeners(client)
        // A non-numeric userID is stored as 0L.
        VChatCore.loggedInUserId = userID.toLongOrNull() ?: 0L
        // Eagerly initialize CallRepository so it subscribes to signaling
        // notifications.
        try {
            // The bare property read forces the property's initialization. A failure there is only
            // logged.
            VChatCore.callRepository
            Timber.d("CallRepository eagerly initialized for signaling subscription")
        } catch (e: Exception) {
            Timber.w(e, "Failed to eagerly initialize CallRepository")
        }
        // A resend failure is logged so startPostLoginTasks still runs.
        runCatching {
            VChatCore.callRepository.resendPendingTerminations()
        }.onFailure {
            Timber.w(it, "resendPendingTerminations on login failed")
        }
        VChatCore.startPostLoginTasks()
    } catch (e: Exception) {
        if (sdkLoggedIn) {
            Timber.e(e, "OpenIM session setup failed after SDK login")
        } else {
            Timber.e(e, "OpenIM SDK login failed")
        }
    }
}
