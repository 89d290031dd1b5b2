package com.meldatra.openim.client

import android.content.Context
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.api.model.LatencyEntry
import com.meldatra.openim.api.model.LatencyMeasurement
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.recovery.DomainLifecycleClient
import com.meldatra.openim.recovery.ForegroundRecoveryClient
import com.meldatra.openim.recovery.RecoverySession
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.utils.ParamsUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import timber.log.Timber

/**
 * Subdirectory of the OpenIM data dir; SdkLogFiles.directory resolves logs here.
 */
const val OPENIM_SDK_LOG_DIR_NAME = "sdk_log"

/**
 * Builds the deferred friend/conversation sync call; the callback is supplied when it runs.
 */
internal fun syncFriendAndConversationStateBlock(
    client: OpenIMClient,
    operationID: String,
    timeoutMs: Long,
): (OnBase<String>) -> Unit = SyncFriendCallback(client, operationID, timeoutMs)

/**
 * The app's handle on the IM SDK session: who is signed in to the IM server, the session epoch
 * and login readiness that repositories compare against, the entry code, and the SDK calls that
 * belong to the session (login, logout, background status, latency, push registration).
 */
class OpenIMClientManager {

    @Volatile
    private var userID: String = ""

    /**
     * Bumped on every login and logout, so work started in one session can tell that the session
     * it belongs to has ended.
     */
    private val _sessionEpoch = MutableStateFlow(0L)
    @get:JvmName("sessionEpochFlow")
    val sessionEpoch: StateFlow<Long> = _sessionEpoch.asStateFlow()

    /** True once the SDK login of the current session has completed; false after logout. */
    private val _loginReady = MutableStateFlow(false)
    val loginReady: StateFlow<Boolean> = _loginReady.asStateFlow()

    /** The entry (organisation) code the client currently resolves domains for. */
    private val _entryCode = MutableStateFlow(storedEntryCode())
    val entryCode: StateFlow<String> = _entryCode.asStateFlow()

    /** The session that foreground recovery works on, or null while signed out. */
    internal val recoverySession = MutableStateFlow<RecoverySession?>(null)

    /** The signed-in IM user id, or an empty string when no one is signed in. */
    val currentUserID: String
        @JvmName("currentUserIDValue") get() = userID

    /** The signed-in IM user id, or an empty string when no one is signed in. */
    fun getCurrentUserID(): String = userID

    fun getSessionEpoch(): StateFlow<Long> = sessionEpoch

    /** A user is signed in and the SDK login of this session has completed. */
    val isLoggedIn: Boolean
        @JvmName("isLoggedInValue") get() = userID.isNotEmpty() && _loginReady.value

    fun isLoggedIn(): Boolean = isLoggedIn

    /** The domain that business (chat-portal) API calls go to through the SDK, when it has one. */
    val businessDomain: String?
        get() = runCatching { getClient().apiDomain }.getOrNull()?.takeIf { it.isNotBlank() }

    fun getClient(): OpenIMClient = OpenIMClient.getInstance()

    /** True once [initialize] has set up the native SDK. */
    private val initialized = MutableStateFlow(false)

    fun isInitialized(): Boolean = initialized.value

    /**
     * Sets up the native SDK for this process with the connection listener of [OpenIMEventHub].
     * Returns whether it is ready.
     */
    fun initialize(context: Context): Boolean {
        if (initialized.value) return true
        val ok = runCatching {
            getClient().initSDK(context.applicationContext, OpenIMEventHub.createConnListener())
        }.onFailure { Timber.e(it, "OpenIM initSDK failed") }.getOrDefault(false)
        initialized.value = ok
        return ok
    }

    /** The native client reports a logged-in status (3) for this process. */
    fun isSdkSessionActive(): Boolean =
        isLoggedIn && runCatching { getClient().loginStatus == LOGIN_STATUS_LOGGED }.getOrDefault(false)

    // ── entry code ───────────────────────────────────────

    fun setEntryCode(code: String) {
        _entryCode.value = code
    }

    /** Back to the entry code stored in preferences. */
    fun resetEntryCode() {
        _entryCode.value = storedEntryCode()
    }

    fun clearEntryCode() {
        _entryCode.value = ""
    }

    private fun storedEntryCode(): String = runCatching {
        GlobalContext.getOrNull()?.getOrNull<PreferencesManager>()?.entryCode
    }.getOrNull().orEmpty()

    // ── login / logout ───────────────────────────────────

    /**
     * Logs [userID] in to the IM server with [token]. On success a new session starts: the epoch
     * moves on and login readiness turns true. A failure is thrown to the caller.
     */
    suspend fun login(userID: String, token: String) {
        awaitOpenIM<String> { callback -> LoginCallback(userID, token)(callback) }
        synchronized(this) {
            this.userID = userID
            _sessionEpoch.value = _sessionEpoch.value + 1
            _loginReady.value = true
            recoverySession.value = RecoverySession(_sessionEpoch.value, userID)
        }
        OpenIMEventHub.loginReadyForCrossCheck = true
        Timber.tag("AuthFlow").d("OpenIM login ok userID=%s epoch=%d", userID, _sessionEpoch.value)
    }

    /**
     * Logs out of the IM server and clears the business token. The session state is reset even
     * when the SDK logout fails; that failure is then thrown.
     */
    suspend fun logout(preLogoutUserId: String?) {
        Timber.tag("AuthFlow").d("OpenIM logout userID=%s (current=%s)", preLogoutUserId, userID)
        OpenIMEventHub.loginReadyForCrossCheck = false
        synchronized(this) {
            userID = ""
            _sessionEpoch.value = _sessionEpoch.value + 1
            _loginReady.value = false
            recoverySession.value = null
        }
        try {
            awaitOpenIM<String> { callback -> LogoutCallback(callback) }
        } finally {
            runCatching { getClient().clearBusinessToken() }
                .onFailure { Timber.w(it, "OpenIM business token clear failed") }
        }
    }

    // ── session calls ────────────────────────────────────

    /** Pulls friends and conversations from the server into the local store. */
    suspend fun syncFriendAndConversationState(timeoutMs: Long = SYNC_TIMEOUT_MS) {
        syncFriendAndConversationStateResult(getClient(), ParamsUtil.buildOperationID(), timeoutMs)
    }

    /**
     * Measures every probed line type (api, ws, business, fileDownload). The SDK answers with one
     * object per measured type: `{"ws":{"domain":..,"rttMs":..,"healthy":..,"error":..}}`.
     */
    suspend fun measureCurrentLatency(timeoutMs: Long = LATENCY_TIMEOUT_MS): LatencyMeasurement {
        val typesJson = JSONArray(LatencyMeasurement.PROBED_TYPES).toString()
        val raw = awaitOpenIM<String> { callback -> MeasureLatencyCallback(typesJson, timeoutMs)(callback) }
        val root = JSONObject(raw)
        val entries = root.keys().asSequence().mapNotNull { type ->
            val item = root.optJSONObject(type) ?: return@mapNotNull null
            LatencyEntry(
                type = type,
                domain = item.optString("domain"),
                latencyMs = item.optLong("rttMs", -1L),
                healthy = item.optBoolean("healthy"),
                error = item.optString("error").takeIf { it.isNotEmpty() },
            )
        }.toList()
        return LatencyMeasurement(entries)
    }

    /** Tells the native core whether the app is in the background; the outcome is only logged. */
    fun setAppBackgroundStatus(isBackground: Boolean) {
        val outcome = AppBackgroundStatusCallback(isBackground)
        getClient().setAppBackgroundStatus(object : OnBase<String> {
            override fun onError(code: Int, error: String?) = outcome.onError(code, error)
            override fun onSuccess(data: String?) = outcome.onSuccess(data)
        }, isBackground)
    }

    /** Uploads the push registration id for [userId]; false when another user is signed in or the SDK refuses it. */
    suspend fun uploadPushRegistrationId(userId: String, registrationId: String): Boolean {
        if (userId.isBlank() || userId != this.userID) return false
        return runCatching {
            awaitOpenIM<String> { callback -> UploadPushRegistrationId(registrationId)(callback) }
        }.onFailure { Timber.w(it, "push registration upload failed") }.isSuccess
    }

    // ── foreground recovery ──────────────────────────────

    /** The native core offers the foreground recovery entry point. */
    fun supportsForegroundRecovery(): Boolean = foregroundRecoveryMethod() != null

    /** Asks the native core to resynchronise the session after the app returns to the foreground. */
    fun invokeForegroundRecovery(callback: OnBase<String>, operationId: String, timeoutMs: Long) {
        val method = foregroundRecoveryMethod()
            ?: throw UnsupportedOperationException("foreground recovery unavailable")
        method.invoke(getClient(), callback, operationId, timeoutMs)
    }

    private fun foregroundRecoveryMethod() = runCatching {
        OpenIMClient::class.java.getMethod(
            FOREGROUND_RECOVERY_METHOD,
            OnBase::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
        )
    }.getOrNull()

    fun createForegroundRecoveryClient(): ForegroundRecoveryClient = ForegroundRecoveryClientImpl(this)

    fun createDomainLifecycleClient(): DomainLifecycleClient = object : DomainLifecycleClient {
        override val configured: StateFlow<Boolean> = initialized.asStateFlow()

        override fun networkChanged() {
            runCatching { getClient().networkChanged() }
                .onFailure { Timber.w(it, "network change notification failed") }
        }

        override fun setBackground(background: Boolean) {
            runCatching { setAppBackgroundStatus(background) }
                .onFailure { Timber.w(it, "background status update failed") }
        }
    }

    private companion object {
        const val LOGIN_STATUS_LOGGED = 3
        const val SYNC_TIMEOUT_MS = 30_000L
        const val LATENCY_TIMEOUT_MS = 5_000L
        const val FOREGROUND_RECOVERY_METHOD = "recoverForegroundSession"
    }
}
