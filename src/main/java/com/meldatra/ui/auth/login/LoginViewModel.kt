/*
 * Drives the phone-number auth screens: sending codes, login, checking reset codes, resetting
 * passwords, registration, profile completion, avatar upload and the area-code list. Each auth
 * action goes through beginAuth, which records the draft in AuthFlowSession and gets an operation;
 * runAuth then shows loading, runs the request and reports exceptions. After every suspension the
 * code checks authSession.isCurrent, so results of superseded operations are dropped. When the
 * invite gate is active, resolveForOperation turns the typed invite code into an org code first.
 * That code is held in pendingEntryCode and saved to preferences only after authentication or a
 * password reset succeeds. Results reach the UI through per-screen StateFlows, one-shot
 * SharedFlows and navigation events owned by the session.
 */
package com.meldatra.ui.auth.login

import android.app.Application
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.core.entity.kotlin.ResponseCountry
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.CountryCodeLoader
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.ImageCompressor
import com.meldatra.openim.api.asChatServerBaseUiStateV2
import com.meldatra.openim.api.model.LoginCertificate
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.ErrorConverter
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import io.openim.android.sdk.models.UserInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Auth view model for the login, registration and reset-password screens.
 *
 * Talks to the chat-server for codes, login, registration and password reset, resolves the
 * typed invite code when the invite gate is active, and caches the returned credentials so the
 * OpenIM client can sign in.
 */
class LoginViewModel(
    private val application: Application,
    private val chatServerRepository: ChatServerRepository,
    private val preferencesManager: PreferencesManager,
    private val openIMClientManager: OpenIMClientManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val authSession: AuthFlowSession = AuthFlowSession(),
) : BaseViewModel() {

    companion object {
        /** Area codes shown until (or instead of) the server allow-list. */
        private val FALLBACK_AREA_CODES = listOf(
            ResCountry(10L, "MYS", "\u9a6c\u6765\u897f\u4e9a", "Malaysia", "60"),
            ResCountry(9L, "SG", "\u65b0\u52a0\u5761", "Singapore", "65"),
            ResCountry(12L, "VN", "\u8d8a\u5357", "Vietnam", "84"),
            ResCountry(2L, "HK", "\u9999\u6e2f", "Hong Kong", "852"),
            ResCountry(1L, "CN", "\u4e2d\u56fd", "China", "86"),
            ResCountry(3L, "TW", "\u53f0\u7063", "Taiwan", "886"),
        )
    }

    @Volatile
    private var areaCodeCache: List<ResCountry>? = null

    /**
     * Holds the typed invite code that produced pendingEntryCode. resolveForOperation skips the
     * network when the same code is typed again, and register sends it as the invite code while
     * the gate is active.
     */
    private var lastResolvedInviteCode: String? = null

    /**
     * Org code from the last successful resolution, not yet saved. identity() prefers it over the
     * stored entry code, persistOrganization saves it, and clearInviteResolution drops it.
     */
    private var pendingEntryCode: String? = null

    /**
     * Shared with the session; the UI acknowledges each navigation through consumeNavigation with
     * its id and owning entry.
     */
    val pendingNavigation: StateFlow<AuthNavigation?> = authSession.navigation

    /** A cancellation-aware deadline clock while an authentication screen is visible. */
    val authTicks: Flow<Unit> = flow {
        // Runs until the collector is cancelled, which the cancellable delay allows. Each tick
        // first lets the session expire a stale pending verification and then emits, about four
        // times a second.
        while (true) {
            authSession.expirePendingVerification()
            emit(Unit)
            delay(250)
        }
    }

    /**
     * Used by login. Each screen has its own flow, so loading or an error on one does not show on
     * another; resetAuthLoading empties only the six auth flows.
     */
    private val _uiState = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiState: StateFlow<UiState<Any?>> = _uiState.asStateFlow()

    private val _uiStateSendPhone = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateSendPhone: StateFlow<UiState<Any?>> = _uiStateSendPhone.asStateFlow()

    private val _uiStateSendRegisterPhone = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateSendRegisterPhone: StateFlow<UiState<Any?>> = _uiStateSendRegisterPhone.asStateFlow()

    private val _uiStateCheckPhone = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateCheckPhone: StateFlow<UiState<Any?>> = _uiStateCheckPhone.asStateFlow()

    private val _uiStateRegister = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateRegister: StateFlow<UiState<Any?>> = _uiStateRegister.asStateFlow()

    private val _uiStateUpdatePwd = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateUpdatePwd: StateFlow<UiState<Any?>> = _uiStateUpdatePwd.asStateFlow()

    private val _uiStateUploadHeadImg = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateUploadHeadImg: StateFlow<UiState<Any?>> = _uiStateUploadHeadImg.asStateFlow()

    private val _uiStateUpdateNickName = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateUpdateNickName: StateFlow<UiState<Any?>> = _uiStateUpdateNickName.asStateFlow()

    private val _uiStateCompleteProfile = MutableStateFlow<UiState<Any?>>(UiState.empty())
    val uiStateCompleteProfile: StateFlow<UiState<Any?>> = _uiStateCompleteProfile.asStateFlow()

    /**
     * Carries a string resource id from InviteGateOutcome. The one-slot buffer lets
     * resolveForOperation emit without waiting on a slow collector; with no collector the event is
     * lost because there is no replay.
     */
    private val _inviteGateErrorEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val inviteGateErrorEvent: SharedFlow<Int> = _inviteGateErrorEvent.asSharedFlow()

    /** Exposes the tenant mode to package-local tests of the gate contract. */
    @VisibleForTesting
    internal var isSharedApp: Boolean = true

    /**
     * Starts as Loading and is written only by getCountryList, whose every path ends in a
     * SuccessResult, either the merged list or the fallback list.
     */
    private val _countryListState = MutableStateFlow<DataResult<Any?>>(DataResult.Loading)
    val countryListState: StateFlow<DataResult<Any?>> = _countryListState.asStateFlow()

    private val _sendRegisterCodeSuccessEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sendRegisterCodeSuccessEvent: SharedFlow<Unit> = _sendRegisterCodeSuccessEvent.asSharedFlow()

    /**
     * Carries the usedFor value of the sent code so a collector can tell reset codes (2) from
     * other login codes.
     */
    private val _sendPhoneCodeSuccessEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val sendPhoneCodeSuccessEvent: SharedFlow<Int> = _sendPhoneCodeSuccessEvent.asSharedFlow()

    /**
     * No buffer, so an emit waits until every current collector has taken the message;
     * showFreezeTip therefore launches a coroutine to emit.
     */
    private val _freezeTipEvent = MutableSharedFlow<String>()
    val freezeTipEvent: SharedFlow<String> = _freezeTipEvent.asSharedFlow()

    /**
     * Flipped only by toggleLoginMode; login itself takes the password or code as arguments and
     * does not read this flag.
     */
    private val _isPasswordMode = MutableStateFlow(true)
    val isPasswordMode: StateFlow<Boolean> = _isPasswordMode.asStateFlow()

    /**
     * Kept for the UI only; nothing here checks it against the size of the country list.
     */
    private val _selectedCountryIndex = MutableStateFlow(0)
    val selectedCountryIndex: StateFlow<Int> = _selectedCountryIndex.asStateFlow()

    /**
     * Idle until getUserInfo sets a SuccessResult or an ErrorResult.
     */
    private val _userInfo = MutableStateFlow<DataResult<Any?>>(DataResult.Idle)
    @Suppress("CONFLICTING_JVM_DECLARATIONS")
    val userInfo: StateFlow<DataResult<Any?>> = _userInfo.asStateFlow()

    /** Outcome of resolving the typed invite code. */
    enum class InviteGateOutcome(val errorRes: Int?) {
        /** Resolved; the current auth operation may proceed. */
        RESOLVED(null),

        /** Unknown invite code (errCode 40407). */
        NOT_FOUND(StringResources.register_invite_code_not_found),

        /** Invalid invite code (40401/40402). */
        INVALID(StringResources.register_invite_code_invalid_gate),

        /** Any other failure (service, transport, parse, or unknown). */
        NETWORK_ERROR(StringResources.register_invite_code_resolve_failed),
    }

    /**
     * Errors built here carry an empty message, so the code alone identifies the failure to the
     * UI.
     */
    private fun authError(code: Int): UiError = UiError(code, "", ErrSource.CHAT_PORTAL)

    /**
     * Returns the session's draft for the entry, creating one if needed. A fixed default password
     * is filled in only while the invite gate is active; otherwise it is empty.
     */
    fun authDraft(entry: AuthEntry): AuthDraft {
        val defaultPassword = if (isInviteCodeGateActive()) "666666" else ""
        return authSession.ensureDraft(entry, defaultPassword)
    }

    private fun beginAuth(
        entry: AuthEntry,
        phone: String,
        areaCode: String,
        invite: String,
    ): AuthFlowSession.Operation? {
        // The order matters. enterAuth may reset loading and expire verification on a screen
        // switch; the draft update may clear the invite resolution; only then is the operation
        // begun. If the session returns no operation, callers return without touching any state.
        enterAuth(entry)
        updateAuthDraft(entry, AuthDraft(phone, areaCode, invite))
        return authSession.beginOperation(entry)
    }

    /**
     * Session credentials are keyed by area code, phone and entry code. A resolved but unsaved org
     * code wins over the stored one, so a pending code or token stays bound to the org it was
     * obtained for.
     */
    private fun identity(draft: AuthDraft): AuthIdentity =
        AuthIdentity(
            draft.areaCode,
            draft.phone,
            pendingEntryCode ?: preferencesManager.entryCode.ifBlank { "" },
        )

    /**
     * Drops the resolved org together with the verification and pending reset code obtained under
     * it. It then calls clearEntryCode on the client while the gate is active and resetEntryCode
     * otherwise.
     */
    private fun clearInviteResolution() {
        pendingEntryCode = null
        lastResolvedInviteCode = null
        authSession.clearPendingVerification()
        authSession.clearPendingCode()
        if (isInviteCodeGateActive()) openIMClientManager.clearEntryCode() else openIMClientManager.resetEntryCode()
    }

    /**
     * Returns false when the session will not start registration. Callers then report 20051 if the
     * token's expiry has passed and 501 otherwise.
     */
    private fun handoffRegistration(
        operation: AuthFlowSession.Operation,
        token: String?,
        expiresAt: Long?,
    ): Boolean = authSession.startRegistration(operation, identity(operation.draft), token, expiresAt)

    /** Keeps the server's order; a code with no bundled country gets a bare entry. */
    private fun mergeWhitelist(assets: List<ResCountry>, serverCodes: List<String>): List<ResCountry> {
        // Bundled entries are keyed with a leading "+", so server codes must carry it to match.
        // For example, "+60" finds the bundled entry whose telCode is "60", while "+999" becomes
        // ResCountry(0, null, null, "+999", "999"). Countries the server omits are dropped, and if
        // two assets share a code, the last one wins.
        val byCode = assets.associateBy { "+" + (it.telCode ?: "") }
        return serverCodes.map { code -> byCode[code] ?: ResCountry(0L, null, null, code, code.removePrefix("+")) }
    }

    /**
     * Does nothing when no org is pending. Once an org is saved, entryCode is no longer blank, so
     * isInviteCodeGateActive turns false for later operations.
     */
    private fun persistOrganization() {
        pendingEntryCode?.let {
            preferencesManager.entryCode = it
            preferencesManager.lastEffectiveEntryCode = it
        }
    }

    /** Resets the loading state of every auth screen. */
    private fun resetAuthLoading() {
        // One empty instance is shared by all six flows. Upload, nickname and profile states are
        // left as they are.
        val empty = UiState.empty<Any?>()
        _uiState.value = empty
        _uiStateSendPhone.value = empty
        _uiStateSendRegisterPhone.value = empty
        _uiStateCheckPhone.value = empty
        _uiStateRegister.value = empty
        _uiStateUpdatePwd.value = empty
    }

    /** Resolves the typed invite code before it authorizes login/register/recovery. */
    private suspend fun resolveForOperation(operation: AuthFlowSession.Operation): Boolean {
        // A superseded operation stops here. With the gate inactive, no resolution is needed and
        // the operation proceeds.
        if (!authSession.isCurrent(operation)) return false
        if (!isInviteCodeGateActive()) return true

        val typed = operation.draft.inviteCode
        // Reuses the earlier result only for the same non-empty code while its org is still
        // pending. An empty code always goes to the server.
        if (typed.isNotEmpty() &&
            typed == lastResolvedInviteCode &&
            pendingEntryCode != null
        ) {
            return true
        }

        // Only the first emission is used. Any non-cancellation exception becomes null and ends as
        // NETWORK_ERROR, while cancellation is rethrown so the coroutine stops.
        val response = try {
            chatServerRepository.resolveInviteCode(typed).firstOrNull()
        } catch (ce: CancellationException) {
            throw ce
        } catch (_: Exception) {
            null
        }
        // The draft or screen may have changed while the request ran; a stale result is dropped
        // without touching any state.
        if (!authSession.isCurrent(operation)) return false
        val orgCode = response?.data?.orgCode
        val outcome = when {
            response?.isSuccess == true && !orgCode.isNullOrBlank() -> {
                // Moving to a different org invalidates the verification and pending reset code
                // bound to the old one.
                if (pendingEntryCode != null && pendingEntryCode != orgCode) {
                    authSession.clearPendingVerification()
                    authSession.clearPendingCode()
                }
                openIMClientManager.setEntryCode(orgCode)
                pendingEntryCode = orgCode
                lastResolvedInviteCode = typed
                InviteGateOutcome.RESOLVED
            }
            response?.errCode == 40407 -> InviteGateOutcome.NOT_FOUND
            response?.errCode == 40401 || response?.errCode == 40402 -> InviteGateOutcome.INVALID
            else -> InviteGateOutcome.NETWORK_ERROR
        }
        // Any failure clears the resolution, empties every auth loading state and emits the error
        // text. For example, errCode 40402 maps to INVALID. The caller sees false and stops, and
        // runAuth releases the operation without setting an error state.
        if (outcome == InviteGateOutcome.RESOLVED) return authSession.isCurrent(operation)
        clearInviteResolution()
        resetAuthLoading()
        outcome.errorRes?.let { _inviteGateErrorEvent.emit(it) }
        return false
    }

    /** Runs one account operation in the view model scope, showing loading on [state]. */
    private fun runAuth(
        operation: AuthFlowSession.Operation,
        state: MutableStateFlow<UiState<Any?>>,
        clearCredentialOnFailure: Boolean = false,
        block: suspend () -> Unit,
    ) {
        // Loading is set before the launch, so the UI sees it before the coroutine starts.
        state.value = UiState.loading()
        viewModelScope.launch {
            try {
                block()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Timber.e(e, "auth operation failed")
                // Only the current operation reports an error; failures of superseded operations
                // are only logged.
                if (authSession.isCurrent(operation)) {
                    if (clearCredentialOnFailure) authSession.clearPendingVerification()
                    val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                    // An unknown error code (-1) is reported as 501.
                    val errorCode = if (appError.errCode == -1) 501 else appError.errCode
                    state.value = UiState.error(authError(errorCode))
                    // Only these three flows show a toast; the others report through their state
                    // alone.
                    if (state === _uiStateRegister || state === _uiStateSendPhone || state === _uiStateSendRegisterPhone) {
                        emitEvent(UiEvent.ToastEvent("", errorCode, true))
                    }
                }
            } finally {
                // Also covers error states that the block set itself without throwing. For
                // example, a token register that gets a server error leaves _uiStateRegister in
                // error, so verification is cleared here. The operation is released on every path.
                if (authSession.isCurrent(operation) && clearCredentialOnFailure && state.value.error != null) {
                    authSession.clearPendingVerification()
                }
                authSession.releaseOperation(operation)
            }
        }
    }

    /**
     * The profile flag is true only for a register reply whose next step is profile_setup; login
     * passes false.
     */
    private fun saveAuthentication(cert: LoginCertificate, profile: Boolean) {
        // Cache the three credentials the OpenIM client needs to sign in, plus the logged-in flag.
        CacheUtils.putString("token", cert.imToken)
        CacheUtils.putString("id", cert.userID)
        preferencesManager.openImUserId = cert.userID
        preferencesManager.openImImToken = cert.imToken
        preferencesManager.openImChatToken = cert.chatToken
        persistOrganization()
        CacheUtils.putBoolean("isLogin", true)
        authSession.reset(profile)
    }

    private fun sendAuthCode(entry: AuthEntry, phone: String, areaCode: String, usedFor: Int, inviteCode: String) {
        val operation = beginAuth(entry, phone, areaCode, inviteCode) ?: return
        // While the cooldown for this number still has seconds left, the request is dropped
        // silently and the loading state is never set.
        if (authSession.remainingSeconds(operation.draft.areaCode, operation.draft.phone) > 0) {
            authSession.releaseOperation(operation)
            return
        }
        // Login and reset codes share one state flow; register codes use their own.
        val state = if (entry == AuthEntry.REGISTER) _uiStateSendRegisterPhone else _uiStateSendPhone
        runAuth(operation, state) {
            if (!resolveForOperation(operation)) return@runAuth
            // A refused reservation means a send for this number is already in flight, so loading
            // is cleared and no request is made. The finally block below releases the reservation
            // whether the send succeeds, fails or throws.
            if (!authSession.reserveRequest(operation.draft.areaCode, operation.draft.phone)) {
                state.value = UiState.empty()
                return@runAuth
            }
            try {
                val response = chatServerRepository.sendCode(operation.draft.areaCode, operation.draft.phone, usedFor).firstOrNull()
                // The cooldown starts on any success, even for a superseded operation, so a stale
                // send still rate-limits that number.
                if (response?.isSuccess == true) authSession.startCooldown(operation.draft.areaCode, operation.draft.phone)
                if (!authSession.isCurrent(operation)) return@runAuth
                if (response?.isSuccess == true) {
                    state.value = UiState.empty()
                    if (entry == AuthEntry.REGISTER) _sendRegisterCodeSuccessEvent.emit(Unit)
                    else _sendPhoneCodeSuccessEvent.emit(usedFor)
                } else {
                    // An empty flow gives a null response and is reported as 501.
                    val error = authError(response?.errCode ?: 501)
                    state.value = UiState.error(error)
                    emitEvent(UiEvent.ToastEvent("", error.errCode, true))
                }
            } finally {
                authSession.releaseReservation(operation.draft.areaCode, operation.draft.phone)
            }
        }
    }

    /**
     * All three credentials must be non-blank before saveAuthentication stores them.
     */
    private fun validCertificate(cert: LoginCertificate): Boolean =
        !cert.userID.isNullOrBlank() && !cert.imToken.isNullOrBlank() && !cert.chatToken.isNullOrBlank()

    // ---- Send phone verification code (chat-server send-code; used by register and by login) ----

    fun sendPhoneCode(phone: String, telCode: String, usedFor: Int = 3, inviteCode: String = "") =
        sendAuthCode(
            if (usedFor == 2) AuthEntry.FORGOT else AuthEntry.LOGIN,
            phone,
            telCode,
            usedFor,
            inviteCode,
        )

    /**
     * Register codes are sent with usedFor 1 and always use the REGISTER entry.
     */
    fun sendRegisterPhoneCode(phone: String, telCode: String, inviteCode: String) =
        sendAuthCode(AuthEntry.REGISTER, phone, telCode, 1, inviteCode)

    // ---- Login (verification code or password) ----

    fun login(phone: String, telCode: String, verifyCode: String? = null, password: String? = null, inviteCode: String = "") {
        val operation = beginAuth(AuthEntry.LOGIN, phone, telCode, inviteCode) ?: return
        runAuth(operation, _uiState) {
            if (!resolveForOperation(operation)) return@runAuth
            val r = chatServerRepository.login(operation.draft.areaCode, operation.draft.phone, password = password, verifyCode = verifyCode).firstOrNull()
            if (!authSession.isCurrent(operation)) return@runAuth
            // Checked before isSuccess. This code ends loading and sends the pending-deletion
            // login tip through freezeTipEvent instead of an error state.
            if (r != null && r.errCode == 20300) {
                _uiState.value = UiState.empty()
                _freezeTipEvent.emit(application.getString(StringResources.delete_account_pending_login_tip))
            } else if (r?.isSuccess == true) {
                val data = r.data
                // Accepts a "chat" next step, or a code login with no next step, and only with a
                // complete certificate. For example, a password login answered with nextStep null
                // falls to the final branch and shows 501.
                if (data != null &&
                    (data.nextStep == "chat" || (verifyCode != null && data.nextStep == null)) &&
                    validCertificate(data)
                ) {
                    saveAuthentication(data, profile = false)
                    _uiState.value = UiState.idle(Unit)
                    authSession.emitNavigation(operation.entry, AuthDestination.CHAT)
                } else if (data != null && data.nextStep == "register") {
                    // On a successful hand-off the state is only emptied; no navigation is emitted
                    // here.
                    if (!handoffRegistration(operation, data.registrationToken, data.registrationTokenExpiresAt)) {
                        val code = if (authSession.isElapsed(data.registrationTokenExpiresAt)) 20051 else 501
                        _uiState.value = UiState.error(authError(code))
                    } else {
                        _uiState.value = UiState.empty()
                    }
                } else {
                    _uiState.value = UiState.error(authError(501))
                }
            } else {
                // A failed response shows the server's errCode, and an empty flow shows 501.
                _uiState.value = UiState.error(authError(r?.errCode ?: 501))
            }
        }
    }

    /**
     * Verifies the 重置密码 code (usedFor 2), then either moves on to resetting the password
     * or hands off to registration.
     */
    fun checkPhoneCode(phone: String, telCode: String, code: String, inviteCode: String = "") {
        // Always runs under the FORGOT entry and verifies the code with usedFor 2.
        val operation = beginAuth(AuthEntry.FORGOT, phone, telCode, inviteCode) ?: return
        runAuth(operation, _uiStateCheckPhone) {
            if (!resolveForOperation(operation)) return@runAuth
            val response = chatServerRepository
                .verifyCode(operation.draft.areaCode, operation.draft.phone, code, 2)
                .firstOrNull()
            if (!authSession.isCurrent(operation)) return@runAuth
            if (response?.isSuccess == true) {
                val data = response.data
                if (data?.nextStep == "reset_password") {
                    // The code is kept in the session under the current identity. updatePassword
                    // accepts it only while that identity still matches the FORGOT draft.
                    authSession.setPendingCode(identity(operation.draft), code)
                    _uiStateCheckPhone.value = UiState.empty()
                    authSession.emitNavigation(operation.entry, AuthDestination.RESET_PASSWORD)
                } else if (data != null && data.nextStep == "register") {
                    if (!handoffRegistration(operation, data.registrationToken, data.registrationTokenExpiresAt)) {
                        val errorCode = if (authSession.isElapsed(data.registrationTokenExpiresAt)) 20051 else 501
                        _uiStateCheckPhone.value = UiState.error(authError(errorCode))
                    } else {
                        _uiStateCheckPhone.value = UiState.empty()
                    }
                } else {
                    _uiStateCheckPhone.value = UiState.error(authError(501))
                }
            } else {
                _uiStateCheckPhone.value = UiState.error(authError(response?.errCode ?: 501))
            }
        }
    }

    /**
     * Returns the session's verdict on the navigation id and owning entry.
     */
    fun consumeNavigation(id: Long, owner: AuthEntry): Boolean = authSession.completeNavigation(id, owner)

    /**
     * Looks up a hand-off token for the identity built from the REGISTER draft.
     */
    fun hasRegistrationCredential(): Boolean = authSession.hasPendingToken(identity(authSession.getDraft(AuthEntry.REGISTER)))

    fun isProfileAllowed(): Boolean = authSession.isForced()

    fun isResetPasswordPhase(): Boolean = authSession.hasPendingCode()

    // ---- Set the password after 重置密码 verification ----

    /**
     * Resets the password via chat-server with the hand-off code and phone. The code is read from memory only.
     */
    fun updatePassword(password: String, confirmPassword: String, code: String, phone: String = "", telCode: String = "") {
        // The request uses only the session's pending code and its identity. If none is pending,
        // or it belongs to a different identity than the current FORGOT draft, the call fails with
        // 20051 without a network call.
        val pending = authSession.pendingCode
        val forgotCurrent = pending?.identity == identity(authSession.getDraft(AuthEntry.FORGOT))
        if (pending == null || !forgotCurrent) {
            _uiStateUpdatePwd.value = UiState.error(authError(20051))
            return
        }
        // Uses beginOperation directly, so the FORGOT draft is not rewritten and no invite
        // resolution runs; the pending identity already fixes the org.
        val operation = authSession.beginOperation(AuthEntry.FORGOT) ?: return
        runAuth(operation, _uiStateUpdatePwd) {
            val response = chatServerRepository.resetPassword(
                pending.identity.areaCode,
                pending.identity.phone,
                pending.code,
                password,
            ).firstOrNull()
            if (!authSession.isCurrent(operation)) return@runAuth
            if (response?.isSuccess == true) {
                val data = response.data
                when {
                    // A success with no data is a plain reset. The org is saved before the pending
                    // code is cleared and the completion navigation is emitted.
                    data == null -> {
                        persistOrganization()
                        authSession.clearPendingCode()
                        _uiStateUpdatePwd.value = UiState.empty()
                        authSession.emitNavigation(operation.entry, AuthDestination.RESET_COMPLETE)
                    }
                    // A reply that asks for registration hands off to it; a failed hand-off shows
                    // 20051 if the token expired and 501 otherwise.
                    data.nextStep == "register" -> if (handoffRegistration(operation, data.registrationToken, data.registrationTokenExpiresAt)) {
                        _uiStateUpdatePwd.value = UiState.empty()
                    } else {
                        val errorCode = if (authSession.isElapsed(data.registrationTokenExpiresAt)) 20051 else 501
                        _uiStateUpdatePwd.value = UiState.error(authError(errorCode))
                    }
                    else -> _uiStateUpdatePwd.value = UiState.error(authError(501))
                }
            } else {
                _uiStateUpdatePwd.value = UiState.error(authError(response?.errCode ?: 501))
            }
        }
    }

    /**
     * Registers with either a stored registration token or a verification code, never both.
     */
    fun register(
        phone: String,
        telCode: String,
        code: String,
        inviteCode: String = "",
    ) {
        val operation = beginAuth(AuthEntry.REGISTER, phone, telCode, inviteCode) ?: return
        // The hand-off token is taken out of the session before the request starts; with one, an
        // unexpected failure also drops the verification, so a failed attempt is not retried with it.
        val token = authSession.consumeToken(identity(operation.draft))
        runAuth(operation, _uiStateRegister, token != null) {
            // Without a token or a code, the call fails locally with 20051, before invite
            // resolution and without a request.
            if (token == null && code.isBlank()) {
                _uiStateRegister.value = UiState.error(authError(20051))
                emitEvent(UiEvent.ToastEvent("", 20051, true))
                return@runAuth
            }
            if (!resolveForOperation(operation)) return@runAuth
            // The code is sent only when there is no token, so the server gets exactly one
            // credential. The nickname starts as the phone number.
            val result = chatServerRepository.register(
                areaCode = operation.draft.areaCode,
                phone = operation.draft.phone,
                verifyCode = if (token != null) null else code,
                nickname = operation.draft.phone,
                inviteCode = if (isInviteCodeGateActive()) lastResolvedInviteCode else null,
                registrationToken = token,
            ).firstOrNull()
            if (!authSession.isCurrent(operation)) return@runAuth
            // Any current response, success or failure, ends the pending verification.
            authSession.clearPendingVerification()
            // A success counts only with a complete certificate and a next step of "chat" or
            // "profile_setup".
            val certificate = result?.data?.takeIf {
                result.isSuccess && validCertificate(it) && it.nextStep in listOf("chat", "profile_setup")
            }
            if (certificate != null) {
                val needProfileSetup = certificate.nextStep == "profile_setup"
                saveAuthentication(certificate, needProfileSetup)
                _uiStateRegister.value = UiState.empty()
                // Profile setup goes on to the profile screen; chat signs in.
                authSession.emitNavigation(
                    operation.entry,
                    if (needProfileSetup) AuthDestination.PROFILE else AuthDestination.CHAT,
                )
                return@runAuth
            }
            // A success whose certificate was rejected falls to 501, a failure keeps the server
            // errCode, and an empty flow gives 501.
            val error = authError(result?.takeUnless { it.isSuccess }?.errCode ?: 501)
            _uiStateRegister.value = UiState.error(error)
            emitEvent(UiEvent.ToastEvent("", error.errCode, true))
        }
    }

    /**
     * Sets the password first and then the nickname, stopping at the first error. The nickname is
     * cached only after the server accepts it, and with both values empty the state goes straight
     * to idle.
     */
    fun completeRegistrationProfile(nickName: String?, password: String?) {
        launchSafe(setErrorState(_uiStateCompleteProfile)) {
            _uiStateCompleteProfile.value = UiState.loading()
            if (!password.isNullOrEmpty()) {
                val result = chatServerRepository.setInitialPassword(password).asChatServerBaseUiStateV2().first()
                if (result.error != null) {
                    _uiStateCompleteProfile.value = UiState.error(result.error)
                    return@launchSafe
                }
            }
            if (!nickName.isNullOrEmpty()) {
                val result = chatServerRepository.updateUserInfo(nickName).asChatServerBaseUiStateV2().first()
                if (result.error != null) {
                    _uiStateCompleteProfile.value = UiState.error(result.error)
                    return@launchSafe
                }
                CacheUtils.putString("nickName", nickName)
            }
            _uiStateCompleteProfile.value = UiState.idle(Unit)
        }
    }

    /**
     * Clears the error only while it is still the one passed in. compareAndSet keeps a newer state
     * written between the read and the write from being overwritten.
     */
    fun consumeUploadHeadImgError(error: UiError) {
        val state = _uiStateUploadHeadImg.value
        if (state.error == error) _uiStateUploadHeadImg.compareAndSet(state, state.copy(error = null))
    }

    /**
     * True only in the shared app while no entry code is stored.
     */
    fun isInviteCodeGateActive(): Boolean = isSharedApp && preferencesManager.entryCode.isBlank()

    /**
     * Reads the cooldown for the number currently in that entry's draft.
     */
    fun remainingSeconds(entry: AuthEntry): Int {
        val draft = authSession.getDraft(entry)
        return authSession.remainingSeconds(draft.areaCode, draft.phone)
    }
    /**
     * Loading is reset only when navigateTo reports a change, but the pending verification is
     * checked for expiry on every call.
     */
    fun enterAuth(entry: AuthEntry) {
        if (authSession.navigateTo(entry)) resetAuthLoading()
        authSession.expirePendingVerification()
    }
    /**
     * The invite code is compared with the draft read back from the session after the update. Only
     * a change of invite code clears the resolution, and nothing happens unless updateDraft
     * reports a change.
     */
    fun updateAuthDraft(entry: AuthEntry, draft: AuthDraft) {
        val previous = authSession.getDraft(entry)
        if (authSession.updateDraft(entry, draft)) {
            if (previous.inviteCode != authSession.getDraft(entry).inviteCode) clearInviteResolution()
            resetAuthLoading()
        }
    }

    fun setSelectedCountryIndex(index: Int) {
        _selectedCountryIndex.value = index
    }

    fun showFreezeTip(message: String) {
        // Launched because emitting to the unbuffered freeze flow can suspend until collectors
        // take it.
        viewModelScope.launch {
            _freezeTipEvent.emit(message)
        }
    }

    fun toggleLoginMode() {
        // Flips between password and verification-code login.
        _isPasswordMode.value = !_isPasswordMode.value
    }

    // ---- Chat-server user info ----

    fun updateNickName(name: String) {
        // Every emission of the update flow is applied to the state, and the nickname is cached on
        // each success.
        launchSafe(setErrorState(_uiStateUpdateNickName)) {
            _uiStateUpdateNickName.value = UiState.loading()
            chatServerRepository.updateUserInfo(name).asChatServerBaseUiStateV2().collect {
                if (it.error != null) {
                    _uiStateUpdateNickName.value = UiState.error(it.error)
                } else {
                    CacheUtils.putString("nickName", name)
                    _uiStateUpdateNickName.value = UiState.idle(Unit)
                }
            }
        }
    }

    fun uploadHeadImg(uri: Uri) {
        launchSafe(setErrorState(_uiStateUploadHeadImg)) {
            _uiStateUploadHeadImg.value = UiState.loading()
            val faceUrl = try {
                // Uploading through OpenIM needs a logged-in SDK session; log in with the
                // cached credentials first.
                if (!openIMClientManager.isLoggedIn()) {
                    // Preferences are read first, with the CacheUtils keys written by
                    // saveAuthentication as the fallback. Missing credentials make check throw,
                    // and the catch below turns that into an error state.
                    val userID = preferencesManager.openImUserId.ifBlank { CacheUtils.getString("id") ?: "" }
                    val token = preferencesManager.openImImToken.ifBlank { CacheUtils.getString("token") ?: "" }
                    check(userID.isNotBlank() && token.isNotBlank()) { "ensure-login: missing IM credentials (uid/imToken)" }
                    openIMClientManager.login(userID, token)
                }
                // Upload through OpenIM; the chat-server update below persists the returned URL.
                val filePath = FileUtils.copyUriToCache(application, uri)
                    ?: throw IllegalStateException("Cannot resolve file path from URI")
                // The compressed path, not the cached copy, is passed to the upload.
                val compressedPath = ImageCompressor.compressIfNeeded(application, filePath)
                val json: String = awaitOpenIM { cb ->
                    OpenIMClient.getInstance().uploadFile(cb, object : OnPutFileListener {}, PutArgs(compressedPath))
                }
                // The upload result is parsed as a JSON object, and its url field is used, or the
                // whole string if there is none. A result that is not a JSON object makes
                // JSONObject throw, which is handled like any other failure.
                JSONObject(json).optString("url", json)
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                Timber.e(t, "uploadHeadImg (OpenIM) failed")
                _uiStateUploadHeadImg.value = UiState.error(ErrorConverter.toAppErrorFromSource(t, ErrSource.OPENIM_SDK))
                return@launchSafe
            }
            Timber.d("Avatar uploaded successfully: url=$faceUrl")
            // The chat server stores the new URL; the local cache is updated only after it
            // succeeds.
            chatServerRepository.updateUserInfo(faceURL = faceUrl).asChatServerBaseUiStateV2().collect {
                if (it.error != null) {
                    _uiStateUploadHeadImg.value = UiState.error(it.error)
                } else {
                    CacheUtils.putString("headImage", faceUrl)
                    _uiStateUploadHeadImg.value = UiState.idle(Unit)
                }
            }
        }
    }

    // ---- Data loading ----

    @Suppress("CONFLICTING_JVM_DECLARATIONS")
    fun getUserInfo() {
        // Only non-null nickname and face URL are cached. An error with an empty message gets the
        // fixed fallback text.
        viewModelScope.launch(ioDispatcher) {
            try {
                val info: UserInfo = awaitOpenIM { cb -> OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(cb) }
                info.nickname?.let { CacheUtils.putString("nickName", it) }
                info.faceURL?.let { CacheUtils.putString("headImage", it) }
                _userInfo.value = DataResult.SuccessResult(Unit)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "getSelfUserInfo failed")
                val msg = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK).errMsg
                _userInfo.value = DataResult.ErrorResult(msg.ifEmpty { "Failed to get user info" })
            }
        }
    }

    /**
     * Loads the phone area codes. The built-in fallback list is shown at once; the chat-server
     * `getAreaCodes()` allow-list, merged with the bundled countries, replaces it on success and
     * is cached. On any failure the fallback list stays.
     */
    fun getCountryList() {
        viewModelScope.launch(ioDispatcher) {
            try {
                // Serve from cache after the first successful fetch.
                areaCodeCache?.let {
                    _countryListState.value = DataResult.SuccessResult(ResponseCountry(data = it))
                    return@launch
                }
                // Loaded before the fallback is shown. If loading throws, the catch still shows
                // the fallback list.
                val allCountries = CountryCodeLoader.loadCountryCodes(application)

                // The fallback list is shown while the server request is pending.
                _countryListState.value = DataResult.SuccessResult(ResponseCountry(data = FALLBACK_AREA_CODES))

                val response = chatServerRepository.getAreaCodes().firstOrNull()
                val data = response?.data
                if (response?.isSuccess == true && data != null) {
                    val merged = mergeWhitelist(allCountries, data.areaCodes)
                    areaCodeCache = merged
                    _countryListState.value = DataResult.SuccessResult(ResponseCountry(data = merged))
                } else {
                    // A failed or empty reply keeps the fallback list and leaves the cache null,
                    // so the next call tries again.
                    Timber.w("getAreaCodes failed (errCode=${response?.errCode}); using 6-item fallback")
                    _countryListState.value = DataResult.SuccessResult(ResponseCountry(data = FALLBACK_AREA_CODES))
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to load country list; using 6-item fallback")
                _countryListState.value = DataResult.SuccessResult(ResponseCountry(data = FALLBACK_AREA_CODES))
            }
        }
    }
}
