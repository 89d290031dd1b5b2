/*
 * Keeps one friend-request entry at a time and decides whether the user may send a request to its
 * target. Each entry holds a random id, the target user, the account session and an optional
 * authorization token. The authorization either comes from a token passed in by the caller or is
 * resolved from the chat server by group or card source. Every asynchronous result is checked with
 * current before it writes state, so work left over from a replaced entry or a changed session is
 * dropped. uiState's Boolean says whether a usable authorization exists, and applyState carries
 * the outcome of a submit.
 */
package com.meldatra.ui.user

import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.core.entity.kotlin.FriendRequestAuthorization
import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.core.entity.kotlin.FriendRequestToken
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.openim.api.model.FriendSourceResolveRequest
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.ErrorConverter
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull

/** Holds the friend-request authorization for the current request entry. */
class FriendRequestFlowViewModel(
        private val chatServerRepository: ChatServerRepository,
        private val friendRepository: IFriendRepository,
        private val sessionProvider: () -> FriendRequestSession?,
        sessionChanges: Flow<Unit> = emptyFlow()
) : BaseViewModel() {
    /**
     * Mutable state for one entry. version counts resolve attempts so that only the latest attempt
     * may write, and consumed marks an authorization that can no longer be submitted.
     */
    class Entry(
            val id: String,
            val userId: Long,
            val session: FriendRequestSession?,
            var authorization: FriendRequestAuthorization? = null,
            var consumed: Boolean = false,
            val request: FriendSourceResolveRequest? = null,
            var version: Long = 0L
    )
    private val _uiState = MutableStateFlow<UiState<Boolean>>(UiState.empty())
    val uiState: StateFlow<UiState<Boolean>> = _uiState.asStateFlow()
    private val _applyState = MutableStateFlow<DataResult<BaseResponseData>>(DataResult.Idle)
    val applyState: StateFlow<DataResult<BaseResponseData>> = _applyState.asStateFlow()
    /**
     * Only one entry exists at a time. Replacing it makes the identity check in current fail
     * inside coroutines started for the old entry.
     */
    private var entry: Entry? = null
    private var resolveJob: Job? = null
    private var submitJob: Job? = null
    /**
     * Blocks a second submit, and any retry, while a submit is in flight. begin, finish, a failed
     * submit, and the submit's finally block (only when the entry is unchanged) reset it.
     */
    private var submitting = false

    init {
        viewModelScope.launch {
            sessionChanges.collect {
                val current = entry
                // A session change finishes the entry whose session no longer equals the
                // provider's. If both sessions are null they compare equal, and the entry is kept.
                if (current != null && current.session != sessionProvider()) finish(current.id)
            }
        }
    }

    /**
     * Uses a token handed in by the caller instead of resolving one. The returned id must be
     * passed back to every other call.
     */
    fun startResponse(
            userId: Long,
            token: FriendRequestToken?,
            session: FriendRequestSession?
    ): String {
        val next =
                begin(
                        userId = userId,
                        session = session,
                        request = null,
                )
        // Only a Granted token with a non-blank value becomes an authorization. For example,
        // Granted with a blank value leaves it null, so uiState reports false.
        next.authorization =
                (token as? FriendRequestToken.Granted)
                        ?.value
                        ?.takeIf { it.isNotBlank() }
                        ?.let { FriendRequestAuthorization.Token(it) }
        // A null or mismatched session, or a userId of zero or less, drops even a granted token.
        if (!current(next)) next.authorization = null
        _uiState.value = UiState.idle(data = next.authorization != null)
        return next.id
    }

    /**
     * A groupId of zero or less gives no request, so startRemote reports false without any network
     * call. The session is read from sessionProvider at call time.
     */
    fun startGroup(userId: Long, groupId: Long): String =
            startRemote(
                    userId,
                    groupId.takeIf { it > 0L }?.let {
                        // Both the group id and the target user id are sent as decimal strings.
                        FriendSourceResolveRequest("group_member", it.toString(), userId.toString())
                    },
                    sessionProvider()
            )

    /**
     * A blank conversationId or a seq of zero or less gives no request and an immediate false
     * state.
     */
    fun startCard(
            userId: Long,
            conversationId: String,
            seq: Long,
            session: FriendRequestSession?,
    ): String =
            startRemote(
                    userId,
                    conversationId
                            .takeIf { it.isNotBlank() && seq > 0L }
                            ?.let { value ->
                                FriendSourceResolveRequest(
                                        "card",
                                        conversationID = value,
                                        seq = seq
                                )
                            },
                    session
            )

    /** True when the entry belongs to this page key and target. */
    fun owns(id: String, userId: Long): Boolean = entry?.id == id && entry?.userId == userId

    /** True only for the current page key with this target and account session. */
    fun isCurrent(id: String, userId: Long): Boolean =
            entry?.let { it.id == id && it.userId == userId && current(it) } == true

    /**
     * Unlike canSubmit, this ignores whether a submit is already running.
     */
    fun isAuthorized(id: String, userId: Long): Boolean =
            isCurrent(id, userId) &&
                    entry?.authorization != null &&
                    entry?.consumed != true

    /** Retry is offered only after a failed resolve that is no longer loading. */
    fun canRetryAuthorization(id: String, userId: Long): Boolean =
            isCurrent(id, userId) &&
                    entry?.request != null &&
                    uiState.value.hasError &&
                    !uiState.value.isLoading &&
                    !submitting

    /**
     * Retries the entry's stored request. resolve bumps the version, so any late result from the
     * earlier attempt is ignored.
     */
    fun retryAuthorization(id: String, userId: Long) {
        if (!canRetryAuthorization(id, userId)) return
        entry?.let(::resolve)
    }

    fun canSubmit(id: String, userId: Long): Boolean =
            entry?.let { it.id == id && it.userId == userId && current(it) && it.authorization != null && !it.consumed && !submitting } == true

    fun submit(id: String, userId: Long, message: String) {
        if (!canSubmit(id, userId)) return
        val target = entry ?: return
        val authorization = target.authorization ?: return
        // The flag is set before launching, so a second call made before the coroutine runs is
        // refused.
        submitting = true
        _applyState.value = DataResult.Loading
        submitJob =
                viewModelScope.launch {
                    try {
                        // If the entry is no longer current, the repository call is skipped and
                        // the check below returns.
                        if (current(target))
                                friendRepository.addAuthorizedFriend(
                                        userId,
                                        message,
                                        authorization
                                )
                        if (!current(target)) return@launch
                        // Clearing the authorization after success stops the same token from being
                        // submitted twice.
                        target.authorization = null
                        _uiState.value = UiState.idle(data = false)
                        _applyState.value = DataResult.SuccessResult(BaseResponseData())
                    } catch (e: CancellationException) {
                        // Rethrown so that cancellation from begin or finish stops the job instead
                        // of being reported as a failure.
                        throw e
                    } catch (e: Exception) {
                        // Errors for a replaced entry or a changed session are dropped.
                        if (!current(target)) return@launch
                        submitting = false
                        val error =
                                ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                        // These three codes mark the authorization consumed, so canSubmit turns
                        // false. Other errors keep the authorization so the user can submit again.
                        if (error.errCode in listOf(20740, 20741, 20728)) {
                            target.consumed = true
                        }
                        _uiState.value =
                                UiState.idle(data =
                                        target.authorization != null && !target.consumed
                        )
                        // The message is left blank; the code and source identify the error.
                        _applyState.value =
                                DataResult.ErrorResult(
                                        "",
                                        errCode = error.errCode,
                                        source = error.source
                                )
                    } finally {
                        // A newer entry may have its own submit running, so this job clears the
                        // flag only if its entry is still the current one.
                        if (entry == target) submitting = false
                    }
                }
    }

    fun consumeError(error: DataResult.ErrorResult) {
        // Resets only if applyState still holds this exact error, so a newer result is not wiped
        // out.
        _applyState.compareAndSet(error, DataResult.Idle)
    }

    /**
     * Ids that do not match the current entry are ignored. The authorization is cleared on the
     * entry object itself, so coroutines still holding that entry see null.
     */
    fun finish(id: String) {
        if (entry?.id != id) return
        entry?.authorization = null
        entry = null
        resolveJob?.cancel()
        submitJob?.cancel()
        submitting = false
        _uiState.value = UiState.idle(data = false)
        _applyState.value = DataResult.Idle
    }

    /**
     * Cancels both jobs and resets both flows before replacing the entry. The fresh UUID makes
     * every id issued earlier stop matching.
     */
    private fun begin(
            userId: Long,
            session: FriendRequestSession?,
            request: FriendSourceResolveRequest?
    ): Entry {
        resolveJob?.cancel()
        submitJob?.cancel()
        submitting = false
        _applyState.value = DataResult.Idle
        _uiState.value = UiState.empty()
        val next =
                Entry(
                        id = UUID.randomUUID().toString(),
                        userId = userId,
                        session = session,
                        request = request
                )
        entry = next
        return next
    }

    /** Starts an entry that resolves its authorization from the chat server when a source is given. */
    private fun startRemote(
            userId: Long,
            request: FriendSourceResolveRequest?,
            session: FriendRequestSession?
    ): String {
        val next = begin(userId, session, request)
        // A request whose entry is not current is never sent.
        if (request != null && current(next)) {
            resolve(next)
        } else {
            _uiState.value = UiState.idle(data = false)
        }
        return next.id
    }

    /**
     * Requires the same entry object, a non-null session equal to the provider's current session,
     * and a positive target id.
     */
    private fun current(target: Entry) =
            entry === target &&
                    target.session != null &&
                    target.session == sessionProvider() &&
                    target.userId > 0L

    private fun deny(target: Entry) {
        target.authorization = null
        _uiState.value = UiState.idle(data = false)
    }

    /** Resolves a source token; retryable failures show an error, all others deny. */
    private fun resolve(target: Entry) {
        // Entries started from a caller's token have no request, so there is nothing to resolve.
        val request = target.request ?: return
        resolveJob?.cancel()
        // active() compares against this local copy, so a retry supersedes this attempt even
        // though the entry object stays the same.
        val requestVersion = ++target.version
        // Cleared while loading so that a stale token cannot be submitted during the resolve.
        target.authorization = null
        fun active() = current(target) && target.version == requestVersion
        _applyState.value = DataResult.Idle
        _uiState.value = UiState.loading()
        resolveJob =
                viewModelScope.launch {
                    try {
                        val response =
                                withTimeout(15_000) {
                                    chatServerRepository.resolveFriendSource(request).firstOrNull()
                                }
                        if (!active()) return@launch
                        val token = response?.data?.friendRequestToken
                        // The server must report success, echo the target as a string (userId 42
                        // needs "42"), and return a non-blank granted token.
                        if (response != null &&
                                        response.isSuccess &&
                                        response.data?.userID == target.userId.toString() &&
                                        token is FriendRequestToken.Granted &&
                                        token.value.isNotBlank()
                        ) {
                            target.authorization = FriendRequestAuthorization.Token(token.value)
                            _uiState.value = UiState.idle(data = true)
                        } else {
                            // A missing or zero errCode becomes 20741, which is not in the
                            // retryable list, so the entry is denied.
                            resolveFailed(
                                    target,
                                    response?.errCode?.takeIf { it != 0 } ?: 20741,
                                    ErrSource.CHAT_PORTAL
                            )
                        }
                    } catch (_: TimeoutCancellationException) {
                        // TimeoutCancellationException is a CancellationException, so it must be
                        // caught before the rethrow below. A timeout maps to code 10000, which is
                        // retryable.
                        if (active()) {
                            resolveFailed(target, 10000, ErrSource.NETWORK)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        if (active()) {
                            val error =
                                    ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                            resolveFailed(target, error.errCode, error.source)
                        }
                    }
                }
    }

    /**
     * Codes in this list produce an error state that canRetryAuthorization accepts; for example,
     * 503 shows an error. Any other code, such as 20741, denies the entry with no retry.
     */
    private fun resolveFailed(target: Entry, code: Int, source: ErrSource) {
        if (code in listOf(10000, 10001, 10003, 10010, 500, 502, 503, 504)) {
            target.authorization = null
            _uiState.value =
                    UiState.error(
                            UiError(
                                    errCode = code,
                                    errMsg = "",
                                    source = source,
                                    fallbackKey =
                                            StringResources.friend_authorization_load_failed
                            )
                    )
        } else {
            deny(target)
        }
    }
}
