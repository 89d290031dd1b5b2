/*
 * Holds the signed-in user's business-account config, own limits, user type and lifecycle state in
 * StateFlows. It restores them from preferences at construction and refreshes them through the
 * OpenIM SDK and a status source. onSessionReady starts a login refresh for the current session
 * generation, and onLogout bumps that generation, clears memory and preferences, and cancels the
 * job. Every refresh captures the generation under sessionLock before suspending and writes its
 * result only if the generation is unchanged, so late responses from an earlier session are
 * dropped. Derived flows combine the four sources into the effective user type and limits, which
 * getMaxFileSizeBytes turns into byte caps.
 */
package com.meldatra.openim.repository

import com.google.gson.Gson
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.api.model.AccountLimits
import com.meldatra.openim.api.model.BusinessAccountConfig
import com.meldatra.openim.api.model.BusinessAccountStatusResponse
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.UserInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * Implementation of IBusinessAccountRepository.
 * Caches business account config, limits, user type, and lifecycle status in memory + preferences.
 * Lifecycle status is fetched via [BusinessAccountStatusSource].
 */
class BusinessAccountRepository(
    internal val preferencesManager: PreferencesManager,
    private val statusSource: BusinessAccountStatusSource,
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : IBusinessAccountRepository {

    private val gson: Gson by lazy { Gson() }

    /**
     * Single in-flight status fetch for one session generation. Waiters join it only while the session
     * generation matches.
     */
    class StatusFlight(val generation: Long) {
        /**
         * The owner completes this with true when its fetch returns normally and with false when
         * it throws; joiners that see false loop and try again.
         */
        val done = CompletableDeferred<Boolean>()
    }

    // Guards session/status ownership while suspending IO runs outside the critical section.
    internal val sessionLock = Any()
    /**
     * Stays false until onSessionReady; every refresh method returns at once while it is false.
     */
    internal var sessionActive = false
    /**
     * Only onLogout increments this. Each refresh reads it before its IO and discards its result
     * if the value has changed in the meantime.
     */
    internal var sessionGeneration = 0L
    /**
     * The refreshOnLogin job from the latest onSessionReady. It is swapped or cleared under
     * sessionLock and cancelled only after the lock is released.
     */
    private var loginRefreshJob: Job? = null
    /**
     * Flight of the current refreshStatus owner, cleared by that owner when it finishes. A flight
     * left from an older generation is replaced, not joined.
     */
    private var statusFlight: StatusFlight? = null

    private val _config = MutableStateFlow<BusinessAccountConfig?>(null)
    override val config: StateFlow<BusinessAccountConfig?> = _config.asStateFlow()

    /**
     * publishConfig maps both a null config and a null allowVoiceCall to true.
     */
    private val _isVoiceCallAllowed = MutableStateFlow(true)
    override val isVoiceCallAllowed: StateFlow<Boolean> = _isVoiceCallAllowed.asStateFlow()

    /**
     * Only an explicit allowKickPurge == true turns this on.
     */
    private val _isKickPurgeAllowed = MutableStateFlow(false)
    override val isKickPurgeAllowed: StateFlow<Boolean> = _isKickPurgeAllowed.asStateFlow()

    private val _myLimits = MutableStateFlow<AccountLimits?>(null)
    override val myLimits: StateFlow<AccountLimits?> = _myLimits.asStateFlow()

    /**
     * Written by restoreFromCache and refreshMyLimits and reset to 0 by onLogout. The effective
     * type is derived from it together with the lifecycle state.
     */
    internal val _myUserType = MutableStateFlow(0) // 0=unknown, 1=member, 2=business
    override val myUserType: StateFlow<Int> = _myUserType.asStateFlow()

    internal val _lifecycleState =
        MutableStateFlow<BusinessLifecycleState>(BusinessLifecycleState.Unknown)
    override val lifecycleState: StateFlow<BusinessLifecycleState> = _lifecycleState.asStateFlow()

    // Hot derivations of the source StateFlows above, shared eagerly on the repository scope.
    override val effectiveUserType: StateFlow<Int> =
        combine(_lifecycleState, _myUserType) { state, myUserType ->
            effectiveUserTypeOf(state, myUserType)
        }.stateIn(
            scope = repositoryScope,
            started = SharingStarted.Eagerly,
            initialValue = effectiveUserTypeOf(_lifecycleState.value, _myUserType.value),
        )

    /**
     * The initial false is replaced as soon as the eagerly started combine emits on
     * repositoryScope.
     */
    override val isBusinessAccount: StateFlow<Boolean> =
        combine(_lifecycleState, _myUserType) { state, myUserType ->
            effectiveUserTypeOf(state, myUserType) == USER_TYPE_BUSINESS
        }.stateIn(scope = repositoryScope, started = SharingStarted.Eagerly, initialValue = false)

    /** 由生命周期状态、配置与个人限额合成当前生效的限额。 */
    override val selfEffectiveLimits: StateFlow<AccountLimits?> =
        combine(_lifecycleState, _myUserType, _config, _myLimits) { state, myUserType, config, myLimits ->
            selfLimitsOf(state, myUserType, config, myLimits)
        }.stateIn(
            scope = repositoryScope,
            started = SharingStarted.Eagerly,
            initialValue = selfLimitsOf(_lifecycleState.value, _myUserType.value, _config.value, _myLimits.value)
        )

    /**
     * Refresh requests raised by [OpenIMEvent.SelfInfoUpdated]. Conflated so a burst of
     * profile events collapses to a single refresh.
     */
    internal val userTypeRefreshRequests = Channel<Unit>(Channel.CONFLATED)

    companion object {
        // Delays between retries of a login refresh while its data is still missing.
        internal val LOGIN_RETRY_DELAYS_MS = longArrayOf(5_000L, 15_000L, 60_000L)
        // withTimeoutOrNull cancels each login attempt after this long, and the retry loop then
        // carries on.
        private const val LOGIN_ATTEMPT_TIMEOUT_MS = 60_000L

        // Preference keys are read by restoreFromCache, written by the refresh methods and removed
        // together by onLogout.
        private const val SP_KEY_CONFIG = "business_account_config"
        private const val SP_KEY_MY_LIMITS = "business_account_my_limits"
        private const val SP_KEY_USER_TYPE = "business_account_user_type"
        private const val SP_KEY_LIFECYCLE_STATUS = "business_account_lifecycle_status"
        // A stored user type of 0 means unknown.
        private const val USER_TYPE_MEMBER = 1
        private const val USER_TYPE_BUSINESS = 2

        /**
         * Resolves the user's own limits from the lifecycle state, stored user type, config and server-provided
         * limits.
         */
        private fun selfLimitsOf(
            state: BusinessLifecycleState,
            storedUserType: Int,
            config: BusinessAccountConfig?,
            myLimits: AccountLimits?,
        ): AccountLimits? = when {
            // Disabled lifecycle: use the server-provided limits as they are.
            state == BusinessLifecycleState.Disabled -> myLimits
            // Example: Unknown with stored type 2 resolves to 1, so memberLimits apply.
            // Enabled(isBusiness=true) with stored type 1 resolves to 2, so businessLimits apply.
            // A null config yields null either way.
            effectiveUserTypeOf(state, storedUserType) == USER_TYPE_BUSINESS -> config?.businessLimits
            else -> config?.memberLimits
        }

        // Unknown treats any non-zero stored type as member, so a cached 2 is not honoured until a
        // status arrives. Disabled trusts the stored type. Enabled takes isBusiness from the
        // server and ignores the stored type.
        internal fun effectiveUserTypeOf(state: BusinessLifecycleState, storedUserType: Int): Int = when (state) {
            BusinessLifecycleState.Unknown -> if (storedUserType == 0) 0 else USER_TYPE_MEMBER
            BusinessLifecycleState.Disabled -> storedUserType
            is BusinessLifecycleState.Enabled -> if (state.isBusiness) USER_TYPE_BUSINESS else USER_TYPE_MEMBER
        }

        // Logs only the feature count, not the feature names.
        private fun logLabel(state: BusinessLifecycleState): String = when (state) {
            BusinessLifecycleState.Unknown -> "Unknown"
            BusinessLifecycleState.Disabled -> "Disabled"
            is BusinessLifecycleState.Enabled ->
                "Enabled(isBusiness=${state.isBusiness}, period=${state.period}, features=${state.enabledFeatures.size})"
        }

        // A null enabled means the payload is unrecognized and returns null, and callers then keep
        // the state they already have.
        private fun toLifecycleStateOrNull(status: BusinessAccountStatusResponse): BusinessLifecycleState? {
            val enabled = status.enabled ?: return null
            // enabled=false maps to Disabled whatever the other fields hold.
            if (!enabled) return BusinessLifecycleState.Disabled
            // enabled=true with a null isBusiness is also treated as unrecognized.
            val isBusiness = status.isBusiness ?: return null
            // A missing enabledFeatures list becomes an empty set.
            return BusinessLifecycleState.Enabled(
                isBusiness = isBusiness,
                tierId = status.tierId,
                tierName = status.tierName,
                period = status.period,
                expiresOn = status.expiresOn,
                enabledFeatures = status.enabledFeatures.orEmpty().toSet()
            )
        }
    }

    /**
     * This runs after every property initializer above, so the stateIn initial values come from
     * the defaults (Unknown, 0, null). Restored values then reach the derived flows through
     * combine, and the channel already exists when the observers launch.
     */
    init {
        restoreFromCache()
        observeSelfInfoUpdated()
    }

    /**
     * Collect `SelfInfoUpdated` on the repository scope and queue a refresh request for each event, then consume
     * [userTypeRefreshRequests] and refresh status, config and limits. Refresh failures are caught and logged so
     * the loop keeps serving future events.
     */
    private fun observeSelfInfoUpdated() {
        repositoryScope.launch {
            // trySend on a conflated channel never suspends, so events that arrive while a request
            // is still pending merge into that one request.
            OpenIMEventHub.events.on<OpenIMEvent.User.SelfInfoUpdated>().collect { userTypeRefreshRequests.trySend(Unit) }
        }
        repositoryScope.launch {
            // The three refreshes run one after another; each returns immediately when no session
            // is active.
            for (triggered in userTypeRefreshRequests) {
                // On a CancellationException, ensureActive rethrows only if this loop's own job is
                // cancelled. A cancellation raised inside a refresh is swallowed, and the loop
                // waits for the next request.
                try {
                    refreshStatus()
                    refreshConfig()
                    refreshMyLimits()
                } catch (e: CancellationException) {
                    // Stop only when this loop itself is cancelled.
                    coroutineContext.ensureActive()
                } catch (e: Exception) {
                    Timber.e(e, "BusinessAccountRepository: refresh after userType change failed")
                }
            }
        }
    }

    /**
     * _config and both flags must change together, so every config change goes through here,
     * including the reset on logout.
     */
    private fun publishConfig(config: BusinessAccountConfig?) {
        _config.value = config
        _isVoiceCallAllowed.value = config?.allowVoiceCall != false
        _isKickPurgeAllowed.value = config?.allowKickPurge == true
    }

    /**
     * 登录后分类拉取：状态直接刷新；配置与个人限额仅在尚未加载时刷新，
     * 且每次尝试有固定超时。
     */
    private suspend fun refreshOnLogin(generation: Long) {
        // coroutineScope waits for all three concurrent children, and cancelling loginRefreshJob
        // cancels all of them.
        coroutineScope {
            // Each task checks its value before every attempt. A value that is already present,
            // including one restored from preferences, ends the task without a fetch.
            launchLoginRefresh("status", generation, { _lifecycleState.value == BusinessLifecycleState.Unknown }, { refreshStatus() })
            launchLoginRefresh("config", generation, { _config.value == null }, { refreshConfig() })
            // The myLimits task also drives the user type, because refreshMyLimits publishes both
            // together.
            launchLoginRefresh("myLimits", generation, { _myLimits.value == null }, { refreshMyLimits() })
        }
    }

    /**
     * Restore cached business account data from preferences on init.
     * Network refresh overwrites these after login.
     */
    private fun restoreFromCache() {
        // A parse failure here stops the rest of this block, but lifecycle restoration runs in its
        // own try below.
        try {
            val configJson = preferencesManager.getStringOrDefault(SP_KEY_CONFIG)
            if (configJson.isNotEmpty()) {
                // An empty stored string counts as nothing cached.
                publishConfig(gson.fromJson(configJson, BusinessAccountConfig::class.java))
            }

            val limitsJson = preferencesManager.getStringOrDefault(SP_KEY_MY_LIMITS)
            if (limitsJson.isNotEmpty()) {
                _myLimits.value = gson.fromJson(limitsJson, AccountLimits::class.java)
            }

            val userTypeStr = preferencesManager.getStringOrDefault(SP_KEY_USER_TYPE)
            if (userTypeStr.isNotEmpty()) {
                // A non-numeric stored value becomes 0 (unknown).
                _myUserType.value = userTypeStr.toIntOrNull() ?: 0
            }

            Timber.d("BusinessAccountRepository: restored from cache, userType=${_myUserType.value}")
        } catch (e: Exception) {
            Timber.e(e, "BusinessAccountRepository: failed to restore from cache")
        }

        try {
            val statusJson = preferencesManager.getStringOrDefault(SP_KEY_LIFECYCLE_STATUS)
            if (statusJson.isNotEmpty()) {
                // This re-parses the raw response JSON saved by fetchAndApplyStatus through the
                // same mapping; an unrecognizable entry leaves the state at Unknown.
                gson.fromJson(statusJson, BusinessAccountStatusResponse::class.java)
                    ?.let(::toLifecycleStateOrNull)
                    ?.let { _lifecycleState.value = it }
            }
            Timber.tag("BizAcct").i("[restore] lifecycle=%s", logLabel(_lifecycleState.value))
        } catch (e: Exception) {
            Timber.e(e, "BusinessAccountRepository: failed to restore lifecycle status")
        }
    }

    /**
     * Unknown and Enabled both return false.
     */
    override fun allowsLegacyUserTypeFallback(): Boolean =
        _lifecycleState.value == BusinessLifecycleState.Disabled

    /**
     * Get effective limits for the current user in a specific conversation.
     * While the lifecycle is not Disabled, the user's own limits apply and [peerUserType] is ignored.
     * Otherwise, if the peer is a business user (peerUserType == 2) AND the config has
     * elevateInBusinessChat enabled, business limits apply instead of member limits.
     */
    override fun getEffectiveLimits(peerUserType: Int): AccountLimits? {
        // The state is read once, so the branch choice and the limits come from the same snapshot.
        val lifecycle = _lifecycleState.value
        if (lifecycle != BusinessLifecycleState.Disabled) {
            // Example: Enabled(isBusiness=false) returns config.memberLimits even when
            // peerUserType is 2. A null config returns null.
            val limits = selfLimitsOf(lifecycle, _myUserType.value, _config.value, _myLimits.value)
            Timber.tag("BizAcct").i(
                "[getEffectiveLimits] lifecycle=%s effectiveType=%d peerType=%d(ignored) -> file=%sMB",
                logLabel(lifecycle),
                effectiveUserTypeOf(lifecycle, _myUserType.value),
                peerUserType,
                limits?.maxFileSizeMB?.toString() ?: "null",
            )
            return limits
        }

        // When Disabled and no config has loaded, the server-provided own limits are used as they
        // are.
        val cfg = _config.value
        if (cfg == null) {
            Timber.tag("BizAcct").w("[getEffectiveLimits] config=null fallback=myLimits peerType=%d", peerUserType)
            return _myLimits.value
        }
        // The stored type is used directly here; under Disabled it equals the effective type.
        // Example: myType=1, peer=2 and elevateInBusinessChat=true give businessLimits, while the
        // same case with elevation null or false gives memberLimits.
        val (limits, source) = when {
            _myUserType.value == USER_TYPE_BUSINESS -> cfg.businessLimits to "self=business"
            peerUserType == USER_TYPE_BUSINESS && cfg.elevateInBusinessChat == true ->
                cfg.businessLimits to "peer=business+elevation"
            else -> cfg.memberLimits to "default=member"
        }
        Timber.tag("BizAcct").i(
            "[getEffectiveLimits] myType=%d peerType=%d elevation=%s -> %s (file=%sMB image=%sMB)",
            _myUserType.value,
            peerUserType,
            cfg.elevateInBusinessChat,
            source,
            limits?.maxFileSizeMB?.toString() ?: "null",
            limits?.maxImageSizeMB?.toString() ?: "null",
        )
        // This can be null when the selected limits in the config are null.
        return limits
    }

    /**
     * Get max file size in bytes for a given file type under current user's effective limits.
     * Returns 0 if limits are not loaded (fail-closed).
     */
    override fun getMaxFileSizeBytes(fileType: FileUtils.FILE_TYPE, peerUserType: Int): Long {
        // No resolved limits yields a cap of 0 bytes.
        val limits = getEffectiveLimits(peerUserType) ?: run {
            Timber.tag("BizAcct").w("[getMaxFileSizeBytes] limits=null type=%s", fileType)
            return 0L
        }
        // The when is used as a value, so the compiler requires a branch for every FILE_TYPE
        // constant.
        val sizeMB = when (fileType) {
            FileUtils.FILE_TYPE.FILE -> limits.maxFileSizeMB
            FileUtils.FILE_TYPE.VIDEO -> limits.maxVideoSizeMB
            FileUtils.FILE_TYPE.AUDIO -> limits.maxAudioSizeMB
            FileUtils.FILE_TYPE.IMAGE -> limits.maxImageSizeMB
            FileUtils.FILE_TYPE.HEAD -> limits.maxHeadImageSizeMB
        }
        Timber.tag("BizAcct").d(
            "[getMaxFileSizeBytes] type=%s peerType=%d -> %dMB",
            fileType,
            peerUserType,
            sizeMB,
        )
        // Example: 100 MB becomes 100 × 1024 × 1024 = 104,857,600 bytes, computed in Long because
        // of 1024L.
        return sizeMB * 1024L * 1024L
    }

    override fun onLogout() {
        // Everything happens under sessionLock, so a refresh re-checking the generation after its
        // IO either sees the bump and drops its result, or has already written before this clears
        // it.
        val runningLoginJob = synchronized(sessionLock) {
            // Bumping the generation invalidates every captured generation and stops old status
            // flights from being joined.
            sessionGeneration += 1
            sessionActive = false
            publishConfig(null)
            _myLimits.value = null
            _myUserType.value = 0
            // Unknown plus type 0 plus a null config makes the self limits null, so
            // getMaxFileSizeBytes returns 0 until refreshed.
            _lifecycleState.value = BusinessLifecycleState.Unknown

            // Clear persisted keys.
            preferencesManager.remove(SP_KEY_CONFIG)
            preferencesManager.remove(SP_KEY_MY_LIMITS)
            preferencesManager.remove(SP_KEY_USER_TYPE)
            preferencesManager.remove(SP_KEY_LIFECYCLE_STATUS)

            // The job is read and cleared in one locked step, so a concurrent onSessionReady can
            // neither cancel nor lose it.
            loginRefreshJob.also { loginRefreshJob = null }
        }
        // Cancellation happens outside the lock.
        runningLoginJob?.cancel()
        Timber.d("BusinessAccountRepository: onLogout — cache cleared")
    }

    /**
     * The generation is not bumped here, so a repeated call without a logout reuses the current
     * generation and replaces the previous job.
     */
    override fun onSessionReady() {
        val (previous, pending) = synchronized(sessionLock) {
            sessionActive = true
            val generation = sessionGeneration
            val previous = loginRefreshJob
            // The job is created lazily and stored under the lock, then started outside it only
            // after the previous job has been cancelled.
            val pending = repositoryScope.launch(start = CoroutineStart.LAZY) {
                refreshOnLogin(generation)
            }
            loginRefreshJob = pending
            previous to pending
        }
        previous?.cancel()
        pending.start()
    }

    /**
     * Start one login-triggered refresh. [refresh] runs while [isMissing] reports the data absent and the session
     * still owns [generation], with a retry after each of [LOGIN_RETRY_DELAYS_MS].
     */
    private fun CoroutineScope.launchLoginRefresh(
        label: String,
        generation: Long,
        isMissing: () -> Boolean,
        refresh: suspend () -> Unit,
    ): Job = launch {
        // The inclusive range gives size + 1 attempts: one immediately, then after 5 s, 15 s and
        // 60 s.
        for (attempt in 0..LOGIN_RETRY_DELAYS_MS.size) {
            if (attempt > 0) delay(LOGIN_RETRY_DELAYS_MS[attempt - 1])
            // This is rechecked after every delay, so a logout or a newer generation ends the
            // loop.
            val current = synchronized(sessionLock) { sessionActive && sessionGeneration == generation }
            // Once the data is present, retrying stops. Whether the previous attempt threw or
            // timed out does not matter here.
            if (!current || !isMissing()) return@launch
            withLoginAttemptTimeout(label, refresh)
        }
    }

    /** 单次尝试固定超时执行刷新。 */
    /** Run [refresh], logging when it does not finish within [LOGIN_ATTEMPT_TIMEOUT_MS]. */
    private suspend fun withLoginAttemptTimeout(label: String, refresh: suspend () -> Unit) {
        // refresh returns Unit, so a null result can only mean the timeout fired and cancelled the
        // attempt.
        val result = withTimeoutOrNull(LOGIN_ATTEMPT_TIMEOUT_MS) { refresh() }
        if (result == null) {
            Timber.tag("BizAcct").w("[onSessionReady] %s attempt timed out after %dms", label, LOGIN_ATTEMPT_TIMEOUT_MS)
        }
    }

    override suspend fun refreshConfig() {
        // The session check and the generation read happen in a single lock hold, and no IO runs
        // inside it.
        val generation = synchronized(sessionLock) {
            if (!sessionActive) {
                return
            }
            sessionGeneration
        }
        try {
            // The raw JSON is kept so the same string is both parsed now and stored for
            // restoreFromCache.
            val json: String = awaitOpenIM { callback ->
                OpenIMClient.getInstance().userInfoManager.getBusinessAccountConfig(callback)
            }
            val parsed = gson.fromJson(json, BusinessAccountConfig::class.java)
            // Publishing and persisting under the lock means onLogout cannot clear in between the
            // generation check and these writes.
            synchronized(sessionLock) {
                if (generation != sessionGeneration) {
                    return
                }
                publishConfig(parsed)
                preferencesManager.setString(SP_KEY_CONFIG, json)
            }
            Timber.d("BusinessAccountRepository: refreshConfig success, json:" + json)
        } catch (e: CancellationException) {
            // Rethrown so that timeouts and job cancellation reach the caller.
            throw e
        } catch (e: Exception) {
            // Any other failure leaves the previous config in place.
            Timber.e(e, "BusinessAccountRepository: refreshConfig failed")
        }
    }

    override suspend fun refreshMyLimits() {
        val generation = synchronized(sessionLock) {
            if (!sessionActive) {
                return
            }
            sessionGeneration
        }
        // The user type is fetched first but published only together with the limits below.
        val activeUserType = try {
            awaitOpenIM<UserInfo> { callback -> OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(callback) }
                .also { userInfo ->
                    Timber.tag("BizAcct").i(
                        "[getSelfUserInfo] userType=%d nickname=%s",
                        userInfo.userType,
                        userInfo.nickname,
                    )
                }.userType
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed read is not an authoritative "user_type == 0"; keep the cached value for this attempt.
            val previous = _myUserType.value
            Timber.tag("BizAcct").w(e, "[getSelfUserInfo] failed, fallback cached=%d", previous)
            // The cached type carries forward, and it is published again only if the limits fetch
            // succeeds.
            previous
        }

        // If getMyLimits fails, neither the limits nor the user type change, even when
        // getSelfUserInfo succeeded.
        try {
            val json: String = awaitOpenIM { callback ->
                OpenIMClient.getInstance().userInfoManager.getMyLimits(callback)
            }
            Timber.d("BusinessAccountRepository: refreshMyLimits success json:" + json)
            val parsed = gson.fromJson(json, AccountLimits::class.java)
            // The same generation guard as refreshConfig applies, so limits and type from an
            // earlier session are discarded together.
            synchronized(sessionLock) {
                if (generation != sessionGeneration) {
                    return
                }
                _myLimits.value = parsed
                preferencesManager.setString(SP_KEY_MY_LIMITS, json)

                // Publish type only after limits for the same generation have been accepted.
                _myUserType.value = activeUserType
                preferencesManager.setString(SP_KEY_USER_TYPE, activeUserType.toString())
            }
            Timber.d("BusinessAccountRepository: refreshMyLimits success, userType=" + activeUserType)
            Timber.tag("BizAcct").i(
                "[refreshMyLimits] myType=%d isBusiness=%s maxFile=%dMB maxVideo=%dMB maxImage=%dMB maxFwd=%d",
                activeUserType,
                activeUserType == USER_TYPE_BUSINESS,
                parsed.maxFileSizeMB,
                parsed.maxVideoSizeMB,
                parsed.maxImageSizeMB,
                parsed.maxForwardTargets,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "BusinessAccountRepository: refreshMyLimits failed")
        }
    }

    /**
     * Concurrent callers in one generation share a single fetch. A joiner whose flight ends with
     * false loops and either becomes the owner or joins a newer flight.
     */
    override suspend fun refreshStatus() {
        while (true) {
            val (flight, owner) = synchronized(sessionLock) {
                if (!sessionActive) {
                    return
                }
                val active = statusFlight
                // A flight from an older generation is not joined. Replacing it is safe, because
                // its owner clears statusFlight only while it still points to that same flight.
                if (active != null && active.generation == sessionGeneration) {
                    active to false
                } else {
                    StatusFlight(sessionGeneration).also { statusFlight = it } to true
                }
            }
            if (owner) {
                try {
                    // On failure the flight is cleared if it is still current and then completed
                    // with false before the error is rethrown, so joiners wake up instead of
                    // waiting forever.
                    fetchAndApplyStatus(flight.generation)
                } catch (t: Throwable) {
                    synchronized(sessionLock) {
                        if (statusFlight === flight) statusFlight = null
                    }
                    flight.done.complete(false)
                    throw t
                }
                synchronized(sessionLock) {
                    if (statusFlight === flight) statusFlight = null
                }
                // This completes true even when the fetch kept the old state, because failures
                // inside fetchAndApplyStatus return normally; joiners then return without
                // retrying.
                flight.done.complete(true)
                return
            }
            Timber.tag("BizAcct").d("[refreshStatus] join in-flight request")
            // Only this joiner suspends here; cancelling it does not affect the owner's fetch.
            if (flight.done.await()) return
        }
    }

    private suspend fun fetchAndApplyStatus(generation: Long) {
        val response: ChatServerDataResponse<BusinessAccountStatusResponse> = try {
            statusSource.fetch()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Keep the current state on a failed fetch.
            Timber.tag("BizAcct").w(e, "[refreshStatus] failed, keep %s", logLabel(_lifecycleState.value))
            // Returning normally marks the flight as successful.
            return
        }

        val recognized = if (response.isSuccess) // Envelope success plus a present, recognizable payload is the only advancing Ok.
            // Example: isSuccess with data {enabled=true, isBusiness=null} is rejected, and
            // isSuccess=false is rejected whatever the data holds.
            response.data?.let(::toLifecycleStateOrNull) else null
        if (recognized == null) {
            Timber.tag("BizAcct").w(
                "[refreshStatus] rejected errCode=%d hasData=%s, keep %s",
                response.errCode,
                response.data != null,
                logLabel(_lifecycleState.value),
            )
            return
        }

        // The raw response data is stored rather than the mapped state, so restoreFromCache
        // re-maps it through toLifecycleStateOrNull.
        synchronized(sessionLock) {
            if (generation != sessionGeneration) {
                return
            }
            _lifecycleState.value = recognized
            preferencesManager.setString(SP_KEY_LIFECYCLE_STATUS, gson.toJson(response.data))
        }
        Timber.tag("BizAcct").i("[refreshStatus] lifecycle=%s", logLabel(recognized))
    }
}
