/*
 * Backs the friend detail screen of a one-to-one chat. It loads the conversation's pinned,
 * do-not-disturb and burn-after-reading settings into state flows, and writes the user's changes
 * back through the conversation repository. fetchChatInfo first reads the session row, which
 * supplies the conversation ID, then reads the burn state and resolves it against the server-state
 * repository. Each update method calls the repository first, changes its state flow only after
 * that call returns, and then emits on its own shared flow. burnConversationID and burnUserChanges
 * link the fetch and the burn update, so a refresh that finishes late does not overwrite a setting
 * the user has just changed.
 */
package com.meldatra.ui.chat.friendDetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.BurnAfterReadingState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * ioDispatcher defaults to Dispatchers.IO and is used only for the cache initialization in init;
 * every other coroutine runs on viewModelScope's default main dispatcher.
 */
class FriendDetailViewModel internal constructor(
    private val friendCacheService: FriendCacheService,
    private val conversationRepository: IConversationRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val messageSearchPolicyRepository: IMessageSearchPolicyRepository,
    private val businessAccountRepository: IBusinessAccountRepository,
    private val conversationServerStateRepository: IConversationServerStateRepository
) : ViewModel() {

    /**
     * Whether message search is allowed for current account.
     */
    val messageSearchAllowed: StateFlow<Boolean> = messageSearchPolicyRepository.allowed

    /** Burn-after-reading entry visibility derived from the business account lifecycle state. */
    val burnEntryVisible: StateFlow<Boolean> = businessAccountRepository.lifecycleState
        .map { lifecycleState -> lifecycleState.isBurnAfterReading() }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            businessAccountRepository.lifecycleState.value.isBurnAfterReading()
        )

    /**
     * The pinned, do-not-disturb and burn flags stay false until fetchChatInfo finds a matching
     * session or burn state.
     */
    private val _isTop = MutableStateFlow(false)
    val isTop: StateFlow<Boolean> = _isTop.asStateFlow()

    private val _isNotDisturb = MutableStateFlow(false)
    val isNotDisturb: StateFlow<Boolean> = _isNotDisturb.asStateFlow()

    private val _isBurnAfterReading = MutableStateFlow(false)
    val isBurnAfterReading: StateFlow<Boolean> = _isBurnAfterReading.asStateFlow()

    private val _showBurnAfterReadingSetting = MutableStateFlow(false)
    val showBurnAfterReadingSetting: StateFlow<Boolean> = _showBurnAfterReadingSetting.asStateFlow()

    /**
     * Starts at 30, the same duration that updateBurnAfterReading sends when burn-after-reading is
     * turned on.
     */
    private val _currentAutoDeleteTime = MutableStateFlow(30)
    val currentAutoDeleteTime: StateFlow<Int> = _currentAutoDeleteTime.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    /**
     * Set by fetchChatInfo only after a non-null burn state has been read; while it is null, a
     * burn update skips clearBurnOverride.
     */
    private var burnConversationID: String? = null
    /**
     * Counts successful user burn updates, so fetchChatInfo can tell whether one happened while
     * its refresh was running.
     */
    private var burnUserChanges: Int = 0

    init {
        viewModelScope.launch(ioDispatcher) {
            val uid = CacheUtils.getUID()
            friendCacheService.initialize(uid)
        }
    }

    /**
     * The settings row is shown exactly when burn-after-reading is enabled, so the row and the
     * switch always change together.
     */
    private fun applyBurnState(state: com.meldatra.core.repository.contract.BurnAfterReadingState) {
        _isBurnAfterReading.value = state.isEnabled
        _currentAutoDeleteTime.value = state.burnDuration
        _showBurnAfterReadingSetting.value = state.isEnabled
    }

    fun initUserInfo() {
    }

    fun fetchChatInfo(chatSessionId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            var conversationID: String? = null
            try {
                // getMessageSession brings the row into the session list; the row is read from there.
                conversationRepository.getMessageSession(chatSessionId, 0L)
                // The row is matched by the user ID as a string, so chatSessionId 42 matches
                // userID "42". If nothing matches, the flags keep their values and conversationID
                // stays null.
                val session = conversationRepository.getMessageSessionsState().value
                    .firstOrNull { it.userID == chatSessionId.toString() }
                if (session != null) {
                    conversationID = session.conversationID
                    _isTop.value = session.isPinned
                    _isNotDisturb.value = session.isNotDisturb()
                }
            } catch (e: Exception) {
                Timber.d(e, "Failed to get session info from OpenIM")
            } finally {
                // The loading flag is cleared before the burn state is read, so it covers only the
                // session lookup.
                _isLoading.value = false
            }

            try {
                // A null state ends the coroutine without touching the burn flows or
                // burnConversationID.
                val openImState = conversationRepository.getBurnAfterReadingState(chatSessionId, 0L) ?: return@launch
                burnConversationID = conversationID
                // Without a conversation ID, no server-side state can be resolved, so the raw
                // OpenIM state is applied as it is.
                if (conversationID == null) {
                    applyBurnState(openImState)
                    return@launch
                }
                // A user change made while refreshing must not be overwritten by the refreshed state
                val requestVersion = burnUserChanges
                // The cached resolution is shown at once; refreshBurnState then updates it, and
                // the state is resolved a second time afterwards.
                applyBurnState(
                    conversationServerStateRepository.resolveBurnState(conversationID, openImState)
                )
                conversationServerStateRepository.refreshBurnState(conversationID, openImState)
                // Example: requestVersion is 0 and the user toggles burn while the refresh
                // suspends, so burnUserChanges becomes 1. The second apply is skipped, and the
                // user's choice stays visible.
                if (burnUserChanges == requestVersion) {
                    applyBurnState(
                        conversationServerStateRepository.resolveBurnState(conversationID, openImState)
                    )
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing viewModelScope still stops this
                // coroutine.
                if (e is CancellationException) throw e
                Timber.d(e, "Failed to get burn after reading state from OpenIM")
            }
        }
    }

    fun getFriendDisplayName(userId: Long, defaultName: String): String {
        // Falls back to defaultName when the cache returns no name as the first element of the
        // pair.
        return friendCacheService.getDisplayInfo(userId, defaultName, null).first ?: defaultName
    }

    fun isFriend(userId: Long): Boolean {
        return friendCacheService.hasCachedFriend(userId)
    }

    fun updateBurnAfterReading(chatSessionId: Long, readDelete: Int) {
        // Example: readDelete 1 sends a 30-second duration, and any other value, such as 0, sends
        // a disabled state with 0.
        val burnDuration = if (readDelete == 1) 30 else 0
        updateBurnAfterReadingWithTime(chatSessionId, readDelete, burnDuration)
    }

    fun updateBurnAfterReadingWithTime(
        chatSessionId: Long,
        readDelete: Int,
        autoDeleteTime: Int
    ) {
        viewModelScope.launch {
            try {
                val isEnabled = readDelete == 1
                conversationRepository.updateBurnAfterReading(
                    chatSessionId,
                    0L,
                    isEnabled,
                    autoDeleteTime
                )
                // The counter and the flows change only after the repository call succeeds. A
                // failed call leaves both untouched and reports an error instead.
                burnUserChanges += 1
                // Drops the stored server override for the conversation, so a later resolve
                // reflects the value that was just written.
                burnConversationID?.let { conversationServerStateRepository.clearBurnOverride(it) }
                _isBurnAfterReading.value = isEnabled
                _currentAutoDeleteTime.value = autoDeleteTime
                _showBurnAfterReadingSetting.value = isEnabled
                _updateBurnResponse.emit(FriendDetailResult.Success())
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.d(e, "Failed to update burn after reading")
                // Every failure is converted as an OpenIM SDK error before its message, code and
                // source are passed to the screen.
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _updateBurnResponse.emit(
                    FriendDetailResult.Error(
                        message = error.errMsg,
                        errCode = error.errCode,
                        source = error.source
                    )
                )
            }
        }
    }


    /**
     * These shared flows have no replay and no buffer. A result emitted while nothing is
     * collecting is dropped, so the screen must already be collecting before it triggers an
     * update.
     */
    private val _updateDisturbResponse = MutableSharedFlow<FriendDetailResult>()
    val updateDisturbResponse = _updateDisturbResponse.asSharedFlow()

    fun updateSessionDoNotDisturb(chatSessionId: Long, notDisturb: Int) {
        viewModelScope.launch {
            try {
                conversationRepository.updateIsNotDisturb(
                    chatSessionId,
                    0L,
                    notDisturb
                )
                // Only 1 means enabled; any other value clears the flag.
                _isNotDisturb.value = (notDisturb == 1)
                _updateDisturbResponse.emit(FriendDetailResult.Success())
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.d(e, "Failed to update do not disturb")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _updateDisturbResponse.emit(
                    FriendDetailResult.Error(
                        message = error.errMsg,
                        errCode = error.errCode,
                        source = error.source
                    )
                )
            }
        }
    }

    private val _updateTopResponse = MutableSharedFlow<FriendDetailFailure>()
    val updateTopResponse = _updateTopResponse.asSharedFlow()

    private val _updateBurnResponse = MutableSharedFlow<FriendDetailResult>()
    val updateBurnResponse = _updateBurnResponse.asSharedFlow()

    fun updateSessionTop(chatSessionId: Long, pinned: Int) {
        viewModelScope.launch {
            try {
                conversationRepository.updateIsTop(
                    chatSessionId,
                    0L,
                    pinned
                )
                _isTop.value = (pinned == 1)
                _updateTopResponse.emit(FriendDetailFailure.Unavailable)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // Errors that are not OpenIMException are reported with code -1.
                val errCode = (e as? OpenIMException)?.errCode ?: -1
                Timber.d(e, "Failed to update top (errCode=$errCode)")
                _updateTopResponse.emit(FriendDetailFailure.Error(errCode))
            }
        }
    }

}
