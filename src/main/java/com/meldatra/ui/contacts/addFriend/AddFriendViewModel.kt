/*
 * Searches users by keyword for the add-friend screen and reports one chosen match. searchUser
 * increments searchRevision and captures the current friend-request session, then collects the
 * repository search flow as UI states, dropping every emission once either value no longer
 * matches. The best user and its friend status go out on searchResultEvent and uiState goes back
 * to idle; a server error resets uiState to empty and is sent as a toast event.
 */
package com.meldatra.ui.contacts.addFriend

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.openim.api.asChatServerDataUiStateV2
import com.meldatra.openim.bridge.currentFriendRequestSession
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class AddFriendViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val friendRepository: IFriendRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UiState.empty<Unit>())
    val uiState = _uiState.asStateFlow()

    /**
     * No replay is configured, so a result emitted while nothing is collecting is not kept for
     * later collectors.
     */
    private val _searchResultEvent = MutableSharedFlow<SearchEvent>()
    val searchResultEvent = _searchResultEvent.asSharedFlow()

    /** 每次搜索提交时自增；仅最新一次提交可对外发射结果（避免慢请求覆盖较新 UI）。 */
    private var searchRevision = 0L

    fun searchUser(keyword: String) {
        // Incremented before the blank check, so clearing the field also makes any search still
        // running stop emitting.
        val revision = ++searchRevision
        val session = currentFriendRequestSession()
        // 空白关键字不发起搜索
        if (keyword.isBlank()) {
            _uiState.value = UiState.empty()
            return
        }
        launchSafe(::emitErrorToast) {
            _uiState.value = UiState.loading()
            chatServerRepository.searchUserChat(keyword)
                .asChatServerDataUiStateV2()
                .collect { state ->
                    if (revision != searchRevision || session != currentFriendRequestSession()) return@collect
                    val body = state.data
                    if (body != null) {
                        val users = body.users
                        if (users.isEmpty()) {
                            if (revision == searchRevision &&
                                session == currentFriendRequestSession()
                            ) {
                                _searchResultEvent.emit(SearchEvent.EmptyResult)
                                _uiState.value = UiState.idle(Unit)
                            }
                        } else {
                            // Sorting moves exact virtual-ID matches (ignoring case) to the front;
                            // with no exact match the repository's first user is kept, because the
                            // sort is stable.
                            val best = users.sortedWith(
                                VirtualIdMatchComparator(keyword)
                            ).first()
                            // A non-numeric userID, a null profile or an exception from the lookup
                            // all give isFriend = false.
                            val isFriend = best.userID.toLongOrNull()?.let { uid ->
                                try {
                                    friendRepository.getUserProfileInfo(uid)?.isFriend == true
                                } catch (e: Exception) {
                                    Timber.d(e, "checkFriend failed, assuming not friend")
                                    false
                                }
                            } ?: false
                            // Checked again because the profile lookup runs between the first
                            // guard and this emit.
                            if (revision != searchRevision || session != currentFriendRequestSession())
                                return@collect
                            _searchResultEvent.emit(SearchEvent.Success(best, isFriend, session))
                            _uiState.value = UiState.idle(Unit)
                        }
                    } else {
                        // Without data, only a non-null error changes anything; states with
                        // neither data nor error pass through untouched.
                        val err = state.error
                        if (err != null) {
                            _uiState.value = UiState.empty()
                            emitEvent(
                                UiEvent.ToastEvent(
                                    message = err.errMsg,
                                    errCode = err.errCode,
                                )
                            )
                        }
                    }
                }
        }
    }
}
