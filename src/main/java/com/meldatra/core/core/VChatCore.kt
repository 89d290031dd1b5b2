package com.meldatra.core.core

import android.app.Application
import android.content.Context
import com.bumptech.glide.Glide
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.config.ClientConfig
import com.meldatra.core.diagnostics.DiagnosticScope
import com.meldatra.core.diagnostics.LocalDiagnosticSpool
import com.meldatra.core.event.CallInfo
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.event.VChatEventManager
import com.meldatra.core.database.dao.ProcessedDeletedMessageDao
import com.meldatra.core.database.dao.TagCacheDao
import com.meldatra.core.kickpurge.KickPurgeCoordinator
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator
import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.core.repository.NetworkStateRepository
import com.meldatra.core.repository.StickerCacheRepository
import com.meldatra.core.repository.TagCacheRepository
import com.meldatra.core.repository.contract.GroupCreationRefreshReason
import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.core.repository.contract.IAuthRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupCreationPolicyRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IGroupMemberFriendPolicyRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.utils.AppForegroundTracker
import com.meldatra.core.utils.ForegroundMessageNotifier
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.bridge.DiagnosticFailureRecorder
import com.meldatra.openim.bridge.OpenIMDiagnosticBridge
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.fanOutBusinessMessage
import com.meldatra.openim.recovery.ForegroundRecoveryCoordinator
import com.meldatra.openim.repository.LineSamplingPolicyCoordinator
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import timber.log.Timber

/**
 * The SDK's core: holds the application context and client config, the auth mode, the IM session
 * and the signed-in user, and runs start-up, login and logout.
 *
 * Everything lives on the companion; [instance] carries the members that callers reach as
 * `VChatCore.instance.x`.
 */
class VChatCore private constructor() {

    enum class AuthMode {
        INTERNAL,
        EXTERNAL,
    }

    // ── members reached through VChatCore.instance ─────────────────────────

    @get:JvmName("appContextValue")
    val appContext: Context
        get() = getAppContext()

    fun appContext(): Context = getAppContext()

    fun currentUserId(): Long = Companion.currentUserId()

    /** The signed-in user's id as a number (0 while signed out). */
    val userId: Long
        get() = Companion.currentUserId()

    /** [broadcast] tells the server about the logout; kicked and expired sessions skip it. */
    @JvmName("logoutSession")
    fun logout(reason: LogoutReason, broadcast: Boolean) {
        Companion.logout(reason, notifyServer = broadcast)
    }

    /**
     * The kick reason the IM server sends along with a kicked-offline event, as a number
     * (1 another device, 2 admin, 3 account destroyed, 4 account frozen); 0 when it carries none.
     */
    fun kickReasonCode(kickReasonInfo: String?): Int =
        kickReasonInfo?.let { Regex("\\d+").find(it)?.value?.toIntOrNull() } ?: 0

    fun friendRepository(): IFriendRepository = koin()

    fun messageRepository(): IMessageRepository = koin()

    fun getNetworkRepository(): NetworkStateRepository = networkRepository

    /**
     * Runs when a kicked-offline or token-expired event found the auth stream full: checks the IM
     * session itself and signs out when the SDK no longer holds the signed-in user's session.
     */
    suspend fun handleOpenIMConnected() {
        if (isLoggedOut || loggedInUserId == 0L) return
        if (!imManager.isSdkSessionActive()) {
            Timber.tag("AuthFlow").w("handleOpenIMConnected: IM session lost, signing out")
            logout(LogoutReason.TOKEN_EXPIRED, broadcast = false)
        }
    }

    /** Hands an auth event (2 = the user asks to sign in again) to the host's listener. */
    fun handleAuthEvent(code: Int, message: String) {
        Timber.tag("AuthFlow").w("handleAuthEvent code=$code message=$message")
        VChatEventManager.dispatch { it.onTokenExpired(code, message) }
    }

    companion object {

        @JvmStatic
        val instance: VChatCore by lazy { VChatCore() }

        @Volatile
        private var initialized = false

        private lateinit var context: Context
        private lateinit var config: ClientConfig
        private var debug = false
        private var authMode = AuthMode.INTERNAL
        /** The IM session handle; Koin (openim/di) hands out this same instance. */
        private val imManager = OpenIMClientManager()

        @Volatile
        private var token: String = ""

        /** The local diagnostics spool (files/line_diagnostics), started with the core. */
        internal lateinit var diagnosticSpool: LocalDiagnosticSpool

        /** Guards the session fields below: who is signed in and which login is current. */
        val sessionLock = Any()

        /** The user that [login] signed in; empty while signed out. */
        @Volatile
        var currentUserID: String = ""

        /** Set once the IM login of the current session has completed. */
        @Volatile
        var loggedInUserId: Long = 0L

        /** Bumped by every login and logout, so a late step of an older login can tell. */
        @Volatile
        var currentLoginStamp: Long = 0L

        @Volatile
        var isLoggedOut: Boolean = true

        /** The post-login work of the current session. */
        @Volatile
        var userLifecycleJob: Job? = null

        /** The signed-in session's background work; logout ends it. */
        @Volatile
        private var postLoginJob: Job? = null

        /** The IM logout of the previous session, which a new login waits for. */
        @Volatile
        var sdkLogoutJob: Job? = null

        val coreScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun appScope(): CoroutineScope = coreScope

        // ── start-up ───────────────────────────────────────────────────────

        @JvmStatic
        fun initialize(context: Context, config: ClientConfig, isDebug: Boolean) {
            if (initialized) {
                Timber.w("VChatCore already initialized")
                return
            }
            this.context = context.applicationContext
            this.config = config
            debug = isDebug
            CacheUtils.init(this.context)
            initialized = true
            // The IM SDK with the event hub's connection listener; kicked/expired sessions sign out.
            imManager.initialize(this.context)
            coreScope.launch { observeOpenIMConnectionEvents() }
            diagnosticSpool = LocalDiagnosticSpool(
                this.context,
                DiagnosticScope(config.clientId, "prod", imManager.entryCode.value.ifBlank { null }),
                coreScope,
            ).also { it.start() }
            startKoin(KoinStartup(isDebug, module { ConfigKoinModule(config)(this) }))
            startKoinServices()
        }

        /**
         * The start-up parts Koin serves: the event hub's business/sync hooks, foreground tracking
         * (its callback runs the refresh-on-foreground steps, core/di) and the start-up cache clean-up.
         */
        internal fun startKoinServices() {
            registerForegroundTracking()
            OpenIMEventHub.onBusinessMessage = fanOutBusinessMessage(
                listOf(
                    KickPurgeMessageListener(koin<KickPurgeCoordinator>()),
                    RemoteDiagnosticMessageListener(remoteDiagnostic),
                ),
            )
            OpenIMEventHub.onSyncFinished = RemoteDiagnosticSyncListener(remoteDiagnostic)
            // Message-send and media failures go to the SDK's failure records.
            DiagnosticFailureRecorder.install(OpenIMDiagnosticFailureListener(koin<OpenIMDiagnosticBridge>()))
            coreScope.launch { cleanUpAtStartup() }
        }

        /** Another brand's data left in this install is cleaned first; then the org-owned caches. */
        internal suspend fun cleanUpAtStartup() {
            val cleaner = orgChangeDataCleaner()
            val preferences = koin<PreferencesManager>()
            val previousClientId = preferences.lastEffectiveClientId
            if (previousClientId.isNotEmpty() && previousClientId != config.clientId) {
                cleanCrossBrandChange(
                    cleaner,
                    preferences.entryCode,
                    config,
                    OrgChangeContext(previousClientId, wasLoggedIn = preferences.openImUserId.isNotEmpty()),
                )
            }
            cleanCachesAtStartup(cleaner)
        }

        /** The tracker (core/di) follows the app's activities; the foreground message alert reads it. */
        internal fun registerForegroundTracking() {
            (context as Application).registerActivityLifecycleCallbacks(appStateObserver)
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun setAuthMode(mode: AuthMode) {
            authMode = mode
        }

        @JvmStatic
        fun onSdkInitialized() {
            VChatEventManager.dispatch { it.onSDKInitialized() }
        }

        // ── context and config ─────────────────────────────────────────────

        @JvmStatic
        fun getAppContext(): Context = context

        @JvmStatic
        fun getContext(): Context = context

        fun appContext(): Context = context

        @get:JvmName("appContextValue")
        val appContext: Context
            get() = context

        val application: Context
            get() = context

        fun application(): Context = context

        @JvmStatic
        fun getClientConfig(): ClientConfig = config

        @JvmStatic
        fun getConfig(): ClientConfig = config

        @get:JvmName("clientConfigValue")
        val clientConfig: ClientConfig
            get() = config

        // ── the IM session ─────────────────────────────────────────────────

        val openIMClientManager: OpenIMClientManager
            get() = imManager

        // ── the signed-in user ─────────────────────────────────────────────

        @JvmStatic
        fun isLoggedIn(): Boolean = initialized && imManager.getCurrentUserID().isNotEmpty()

        @JvmStatic
        fun isLogin(): Boolean = isLoggedIn()

        @JvmStatic
        fun getUserId(): String = imManager.getCurrentUserID()

        @JvmStatic
        fun getUserIdAsLong(): Long = getUserId().toLongOrNull() ?: 0L

        /** The IM user id as a number; 0 while signed out. */
        fun currentUserId(): Long = getUserIdAsLong()

        fun getCurrentUserId(): Long = getUserIdAsLong()

        fun getOpenImUserId(): Long = getUserIdAsLong()

        val serviceUid: Long
            get() = getUserIdAsLong()

        @JvmStatic
        fun getToken(): String = token

        /**
         * The organisation entry code in effect: the stored one, or the last one that took
         * effect when none is stored.
         */
        fun resolveEntryCode(entryCode: String): String =
            entryCode.ifBlank {
                runCatching { koin<PreferencesManager>().lastEffectiveEntryCode }.getOrDefault("")
            }

        // ── repositories (registered in Koin by core/di and openim/di) ─────

        internal inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

        val callRepository: CallRepository
            get() = koin()

        val authRepository: IAuthRepository
            get() = koin()

        val friendCacheService: FriendCacheService
            get() = koin()

        val networkRepository: NetworkStateRepository
            get() = koin()

        fun getFriendRepository(): IFriendRepository = koin()

        fun groupListRepository(): IGroupListRepository = koin()

        fun friendApplicationRepository(): IFriendApplicationRepository = koin()

        fun tagCacheRepository(): TagCacheRepository = koin()

        val remoteDiagnostic: RemoteDiagnosticCoordinator
            get() = koin()

        val lineSamplingPolicyCoordinator: LineSamplingPolicyCoordinator
            get() = koin()

        /** Foreground/background of the app's activities. */
        val appStateObserver: AppForegroundTracker
            get() = koin()

        fun foregroundMonitor(): AppForegroundTracker = appStateObserver

        internal fun lifecycleBridge(): ForegroundRecoveryCoordinator = koin()

        /** Where the IM SDK keeps its databases, media and logs. */
        val openImDataDir: File
            get() = File(context.filesDir, "openim")

        internal fun orgChangeDataCleaner(): OrgChangeDataCleaner =
            OrgChangeDataCleaner(
                preferencesManager = koin<PreferencesManager>(),
                tagCacheDao = koin<TagCacheDao>(),
                processedDeletedMessageDao = koin<ProcessedDeletedMessageDao>(),
                openImDataDir = openImDataDir,
                bestEffortCacheDirs = listOf(File(context.cacheDir, "image_manager_disk_cache")),
                legacySpDeleter = DeleteSharedPreferencesByName,
                glideDiskCacheClearer = { Glide.get(context).clearDiskCache() },
            )

        val businessAccountRepository: IBusinessAccountRepository
            get() = koin()

        /** Marks the business-account session ready once the IM login is through. */
        val sessionCoordinator: IBusinessAccountRepository
            get() = koin()

        val quickReplyRepository: IQuickReplyRepository
            get() = koin()

        fun blacklistRepository(): IBlacklistRepository = koin()

        fun groupInvitationRepository(): IGroupInvitationRepository = koin()

        val groupCreationRepository: IGroupCreationPolicyRepository
            get() = koin()

        /** The message-search policy of the signed-in user's organisation. */
        val endpointHealthMonitor: IMessageSearchPolicyRepository
            get() = koin()

        /** The partnership-inquiry availability of the signed-in user's organisation. */
        val externalAgentMonitor: IPartnershipInquiryRepository
            get() = koin()

        /** The group member friend-request policy of the signed-in user's organisation. */
        val providerHealthMonitor: IGroupMemberFriendPolicyRepository
            get() = koin()

        fun refreshGroupCreationPolicy() {
            groupCreationRepository.requestRefresh(GroupCreationRefreshReason.APP_FOREGROUND)
        }

        fun refreshMessageSearchPolicy() {
            endpointHealthMonitor.requestRefresh()
        }

        fun refreshGroupMemberFriendPolicy() {
            providerHealthMonitor.requestRefresh()
        }

        /** On return to the foreground: a signed-in user whose IM session is gone is signed out. */
        fun reconcileForegroundSdkSession() {
            if (isLoggedOut || loggedInUserId == 0L) return
            coreScope.launch { instance.handleOpenIMConnected() }
        }

        fun checkSdkLogSize() {
            coreScope.launch { trimSdkLogOnForeground() }
        }

        fun refreshBusinessAccountConfig() {
            if (isLoggedOut) return
            coreScope.launch { refreshBusinessAccountConfigOnForeground() }
        }

        // ── login and logout ───────────────────────────────────────────────

        @JvmStatic
        fun login(userID: String, token: String) {
            val loginStamp = synchronized(sessionLock) {
                this.token = token
                currentUserID = userID
                isLoggedOut = false
                currentLoginStamp += 1
                currentLoginStamp
            }
            Timber.tag("AuthFlow").d("login userID=$userID stamp=$loginStamp")
            userLifecycleJob?.cancel()
            userLifecycleJob = coreScope.launch { initializeUserServices(userID, token, loginStamp) }
        }

        /** Before the IM login: the client goes back to the stored organisation entry code. */
        fun prepareOpenIMLogin() {
            imManager.resetEntryCode()
        }

        fun registerOpenIMListeners(client: OpenIMClientManager) {
            OpenIMEventHub.registerListeners(client.getClient())
        }

        /** Work that needs the IM session: data refresh, background status, resend, policies. */
        fun startPostLoginTasks() {
            val userId = loggedInUserId
            postLoginJob?.cancel()
            postLoginJob = coreScope.launch {
                launch { refreshOpenIMRepositories(userId) }
                launch { imManager.syncBackgroundStatusAfterLogin() }
                launch { observeNetworkForResend(this) }
                launch { diagnosticSpool.loginSucceeded(currentUserID, imManager.entryCode.value) }
            }
            refreshBusinessAccountConfig()
            // The foreground alert for new messages runs with the session (start() is idempotent).
            koin<ForegroundMessageNotifier>().start()
            VChatEventManager.dispatch { it.onAuthSuccess(userId) }
        }

        /** Clears what the signed-out session kept in memory. */
        internal fun clearSessionState() {
            friendCacheService.reset()
        }

        internal suspend fun runSharedActiveLogout(
            logoutJob: Job,
            clearEntryCodeAfterSuccessfulLogout: () -> Unit,
            cleanupOrgChange: suspend () -> OrgCleanupResult,
            navigateAfterCompletion: suspend () -> Unit,
        ): Boolean {
            logoutJob.join()
            val result = cleanupOrgChange()
            if (!result.isComplete) return false
            clearEntryCodeAfterSuccessfulLogout()
            navigateAfterCompletion()
            return true
        }

        /** Tells the host the session is over, so it shows the sign-in screens. */
        internal fun navigateAfterLogout(wsDisconnectedAt: Long, reason: LogoutReason) {
            Timber.tag("AuthFlow").d("navigateAfterLogout reason=$reason after ${System.currentTimeMillis() - wsDisconnectedAt}ms")
            VChatEventManager.dispatch { it.onLogout(reason) }
        }

        /** [notifyServer] tells the server about the logout (the user's own logout does). */
        @JvmStatic
        fun logout(reason: LogoutReason, notifyServer: Boolean = true) {
            val preLogoutUserId = synchronized(sessionLock) {
                val previous = currentUserID.ifEmpty { null }
                token = ""
                currentUserID = ""
                loggedInUserId = 0L
                isLoggedOut = true
                currentLoginStamp += 1
                previous
            }
            userLifecycleJob?.cancel()
            userLifecycleJob = null
            postLoginJob?.cancel()
            postLoginJob = null
            Timber.tag("AuthFlow").d("logout reason=$reason notifyServer=$notifyServer")
            if (::diagnosticSpool.isInitialized) coreScope.launch { diagnosticSpool.logout() }
            val wsDisconnectedAt = System.currentTimeMillis()
            val manager = imManager
            if (preLogoutUserId == null) {
                // Nobody is signed in: only tokens the IM client may still hold are dropped.
                sdkLogoutJob = coreScope.launch { forceClearResidualTokens(manager, null) }
                navigateAfterLogout(wsDisconnectedAt, reason)
                return
            }
            val networkAvailable = runCatching { networkRepository.networkState.value.isConnected }.getOrDefault(true)
            val logoutJob = coreScope.launch {
                clearActiveCallOnLogout()
                doLogoutInCoroutine(notifyServer, networkAvailable, manager, preLogoutUserId)
            }
            sdkLogoutJob = logoutJob
            coreScope.launch {
                clearFriendRepositoryData()
                clearIMMessageRepositoryState()
                clearBlacklistRepository()
                clearFriendApplicationRepository()
                clearGroupInvitationRepository()
                clearGroupListRepository()
                clearTagCacheRepository()
                // the per-user caches nothing else empties: conversations, stickers, my profile, the Business tier and badges
                runCatching { koin<IConversationRepository>().logout() }.onFailure { Timber.w(it, "Failed to clear the conversations") }
                runCatching { koin<StickerCacheRepository>().clear() }.onFailure { Timber.w(it, "Failed to clear the stickers") }
                runCatching { koin<MyProfileCacheRepository>().onLogout() }.onFailure { Timber.w(it, "Failed to clear my profile") }
                runCatching { koin<IBusinessAccountRepository>().onLogout() }.onFailure { Timber.w(it, "Failed to clear the Business tier") }
                runCatching { koin<IBusinessBadgeRepository>().clear() }.onFailure { Timber.w(it, "Failed to clear the Business badges") }
                // No organisation change is pending on a plain logout, so there is no background
                // cleanup to wait for.
                finishSharedActiveLogout(
                    logoutJob = logoutJob,
                    reason = reason,
                    pendingOrgChange = null,
                    cleanupTask = CompletableDeferred(OrgCleanupResult(true, 0, 0)),
                    wsDisconnectedAt = wsDisconnectedAt,
                )
            }
        }

        /** An incoming call from a push: the host hears of it and the call service starts ringing. */
        @JvmStatic
        fun notifyIncomingCall(callInfo: CallInfo) {
            VChatEventManager.dispatch { it.onIncomingCall(callInfo) }
            val isGroup = callInfo.groupId != null && callInfo.groupId > 0
            val config = CallConfig(
                callType = if (isGroup) CallType.GROUP_VOICE else CallType.SINGLE_VOICE,
                sessionId = callInfo.sessionId,
                targetUserId = callInfo.callerId,
                groupId = callInfo.groupId,
                targetName = (if (isGroup) callInfo.groupName else callInfo.callerName).orEmpty(),
                targetAvatar = callInfo.callerAvatar,
                token = callInfo.token,
                expireTime = callInfo.expireTime,
                isIncoming = true,
                roomID = callInfo.callId,
                inviterName = callInfo.callerName,
            )
            coreScope.launch { startIncomingCallService(config) }
        }

        /** Shows the organisation's upgrade message when the tag member limit is reached. */
        fun showTagUpgradePopup(message: String) {
            showVipMessage(message)
        }

        fun showVipMessage(message: String) {
            SnackbarToaster.showToast(context, message, SnackType.WARNING)
        }

        @JvmStatic
        fun release() {
            Timber.d("VChatCore released")
        }
    }
}
