/*
 * Turns QR text into UI events and runs invite-based group joins. checkMsg trims the text, pulls
 * out the token after "/q/" and hands it to resolveQrCode. resolveQrCode asks the chat server and
 * routes the reply by its type to the user or group result flow; empty, failed or unknown replies
 * go to invalidQrEvent. A revision counter and the friend-request session captured at the start
 * let a stale resolve drop its result. joinGroup runs separately: a mutex allows one join at a
 * time, and its outcome stays in joinGroupResult until consumeJoinGroupResult clears it.
 */
package com.meldatra.ui.qrcode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.api.model.QrResolveResponse
import com.meldatra.openim.bridge.currentFriendRequestSession
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import timber.log.Timber

class ScanQRCodeViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * These shared flows have no replay or buffer, so an event emitted while nothing collects is
     * lost, and emit suspends until current collectors take it.
     */
    private val _qrUserResolvedEvent = MutableSharedFlow<QrUserResolvedResult>()
    val qrUserResolvedEvent: SharedFlow<QrUserResolvedResult> = _qrUserResolvedEvent.asSharedFlow()

    private val _qrGroupResolvedEvent = MutableSharedFlow<QrGroupResolvedResult>()
    val qrGroupResolvedEvent: SharedFlow<QrGroupResolvedResult> = _qrGroupResolvedEvent.asSharedFlow()

    private val _showTextState = MutableStateFlow<DataResult<GroupJoinResult>>(DataResult.Idle)
    val showTextState: StateFlow<DataResult<GroupJoinResult>> = _showTextState
    /**
     * Taken with tryLock in joinGroup and released only when the launched job completes, so it
     * spans the whole join rather than one block of code.
     */
    private val joinMutex = Mutex()
    /**
     * null means nothing to show, Idle means a join is in flight, and any other value is the final
     * outcome.
     */
    private val _joinGroupResult = MutableStateFlow<DataResult<GroupJoinResult>?>(null)
    val joinGroupResult: StateFlow<DataResult<GroupJoinResult>?> = _joinGroupResult.asStateFlow()

    private val _invalidQrEvent = MutableSharedFlow<QrResolveResult>()
    val invalidQrEvent: SharedFlow<QrResolveResult> = _invalidQrEvent.asSharedFlow()

    /**
     * Each resolve increments this, and a resolve may emit only if the value is still its own
     * after the server replies.
     */
    private val resolveRevision = AtomicLong()

    /**
     * Uses the first "/q/" and trims what follows: "a/q/ab12 " gives "ab12", "a/q/" gives null,
     * and "/q/x/q/y" gives "x/q/y".
     */
    internal fun extractQrToken(url: String): String? {
        val qIndex = url.indexOf("/q/")
        if (qIndex < 0) return null
        return url.substring(qIndex + 3).trim().ifEmpty { null }
    }

    /**
     * A reply without a userID is reported as ResolveCancelled rather than as an error, and
     * missing text fields become "".
     */
    private suspend fun handleQrUser(response: QrResolveResponse, session: FriendRequestSession?) {
        val userID = response.userID
        if (!userID.isNullOrEmpty()) {
            _qrUserResolvedEvent.emit(
                QrUserResolvedResult(
                    userID = userID,
                    nickname = response.nickname ?: "",
                    faceURL = response.faceURL ?: "",
                    isFriend = response.isFriend,
                    virtualId = response.virtualId ?: "",
                    friendRequestToken = response.friendRequestToken,
                    session = session
                )
            )
        } else {
            _invalidQrEvent.emit(QrResolveResult.ResolveCancelled)
        }
    }

    /**
     * The token that was resolved is returned as inviteToken, which is the value joinGroup takes.
     */
    private suspend fun handleQrGroup(response: QrResolveResponse, token: String) {
        val groupID = response.groupID
        if (!groupID.isNullOrEmpty()) {
            _qrGroupResolvedEvent.emit(
                QrGroupResolvedResult(
                    inviteToken = token,
                    groupID = groupID,
                    groupName = response.groupName ?: "",
                    faceURL = response.faceURL ?: "",
                    memberCount = response.memberCount,
                    needVerification = response.needVerification,
                    isMember = response.isMember
                )
            )
        } else {
            _invalidQrEvent.emit(QrResolveResult.ResolveCancelled)
        }
    }

    /**
     * Delegates QR resolution to the chat server.
     * Results are dropped when a newer resolve has started or the friend-request session changed.
     */
    internal suspend fun resolveQrCode(token: String) {
        // The counter is incremented before the network call. If call A gets 1 and call B then
        // gets 2, A's late reply fails the check below (1 != 2), so A returns without emitting.
        val revision = resolveRevision.incrementAndGet()
        val session = currentFriendRequestSession()
        try {
            // Only the first emission is used, and an empty flow yields null, which is reported as
            // ResolveCancelled.
            val response = chatServerRepository.qrResolve(token).firstOrNull()

            if (revision != resolveRevision.get() || session != currentFriendRequestSession()) {
                return
            }

            if (response == null) {
                _invalidQrEvent.emit(QrResolveResult.ResolveCancelled)
                return
            }

            // A server-side failure is passed on with the server's code and message; the log
            // prints displayError instead of errMsg.
            if (!response.isSuccess) {
                Timber.w("QR resolve failed: errCode=${response.errCode}, errMsg=${response.displayError}")
                _invalidQrEvent.emit(
                    QrResolveResult.ResolveError(response.errCode, response.errMsg, ErrSource.CHAT_PORTAL)
                )
                return
            }

            val data = response.data
            if (data == null) {
                _invalidQrEvent.emit(QrResolveResult.ResolveCancelled)
                return
            }

            // The session captured at the start goes to user results and the token goes to group
            // results; any type other than "user" or "group" counts as cancelled.
            when (data.type) {
                "user" -> handleQrUser(data, session)
                "group" -> handleQrGroup(data, token)
                else -> {
                    Timber.w("Unknown QR type: ${data.type}")
                    _invalidQrEvent.emit(QrResolveResult.ResolveCancelled)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The same staleness check keeps a superseded or session-changed call from reporting
            // its failure.
            if (revision != resolveRevision.get() || session != currentFriendRequestSession()) {
                return
            }
            Timber.e(e, "resolveQrCode failed")
            val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
            _invalidQrEvent.emit(QrResolveResult.ResolveError(appError.errCode, appError.errMsg, appError.source))
        }
    }

    suspend fun checkMsg(msg: String?) {
        // Everything below runs on ioDispatcher, including resolveQrCode and its emits.
        withContext(ioDispatcher) {
            Timber.d("checkMsg: hasContent=%s", !msg.isNullOrBlank())
            // Null, empty or blank text returns without emitting anything.
            val trimmed = msg?.trim() ?: return@withContext
            if (trimmed.isEmpty()) return@withContext

            val token = extractQrToken(trimmed)
            if (token != null) {
                resolveQrCode(token)
                return@withContext
            }

            // Text with this marker and no "/q/" token is ignored without any event.
            if (trimmed.contains("VChatPCLogin_")) {
                return@withContext
            }

            // Any other non-empty text emits ResolvePending on invalidQrEvent.
            _invalidQrEvent.emit(QrResolveResult.ResolvePending)
        }
    }

    /**
     * StateFlow replays its latest value to new collectors, so setting null stops a shown outcome
     * from being delivered again.
     */
    fun consumeJoinGroupResult() {
        _joinGroupResult.value = null
    }

    fun joinGroup(inviteToken: String, reason: String = "") {
        // If a join is already running, this call is dropped and joinGroupResult is left
        // unchanged.
        if (!joinMutex.tryLock()) return
        viewModelScope.launch(ioDispatcher) {
            _joinGroupResult.value = DataResult.Idle
            try {
                val resp = chatServerRepository.joinGroupByInvite(inviteToken, reason).firstOrNull()
                if (resp == null) {
                    _joinGroupResult.value = DataResult.ErrorResult(message = "", source = ErrSource.CHAT_PORTAL)
                    return@launch
                }
                if (!resp.isSuccess) {
                    _joinGroupResult.value = DataResult.ErrorResult(
                        message = resp.errMsg,
                        errCode = resp.errCode,
                        source = ErrSource.CHAT_PORTAL
                    )
                    return@launch
                }
                val data = resp.data
                val groupId = data?.groupID
                val joinStatus = when (data?.joinStatus) {
                    "joined" -> GroupInviteJoinStatus.JOINED
                    "pending" -> GroupInviteJoinStatus.PENDING
                    "already_member" -> GroupInviteJoinStatus.ALREADY_MEMBER
                    else -> null
                }
                // groupId must parse to a positive Long ("123" passes; "0" and "abc" fail), and
                // the status must be one of the three known strings; otherwise the result is an
                // error with an empty message.
                if (groupId.isNullOrBlank() || (groupId.toLongOrNull() ?: 0L) <= 0L || joinStatus == null) {
                    _joinGroupResult.value = DataResult.ErrorResult(message = "", source = ErrSource.CHAT_PORTAL)
                    return@launch
                }
                // The group list is refreshed only for JOINED. A refresh failure is only logged,
                // and the join is still reported as a success.
                if (joinStatus == GroupInviteJoinStatus.JOINED) {
                    try {
                        groupListRepository.refresh()
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Timber.w(e, "Group list refresh failed after invite join succeeded")
                    }
                }
                _joinGroupResult.value = DataResult.SuccessResult(
                    GroupJoinResult(groupId = groupId, joinStatus = joinStatus)
                )
            } catch (e: Exception) {
                // On cancellation the result goes back to null so an Idle value is not left
                // behind, and the exception is rethrown.
                if (e is CancellationException) {
                    _joinGroupResult.value = null
                    throw e
                }
                Timber.e(e, "Join by invite failed")
                val appError = com.meldatra.ui.error.ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                _joinGroupResult.value = DataResult.ErrorResult(
                    message = appError.errMsg,
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }.apply {
            // The handler runs when the job completes, whether by success, failure or
            // cancellation, so the lock from tryLock is always released.
            invokeOnCompletion { joinMutex.unlock() }
        }
    }
}
