package com.meldatra.ui.share

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.utils.extension.comparator
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.BatchForwardTargetResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class UnifiedShareViewModel(
    private val messageRepository: IMessageRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * 1 = chat messages, 2 = collection items, 3 = external files, 4 = URL items.
     */
    private val _sourceType = MutableLiveData<Int>()

    val sourceType: LiveData<Int> = _sourceType

    private val _lastSearchQuery = MutableLiveData<String>()

    val lastSearchQuery: LiveData<String> = _lastSearchQuery

    val recentChats: LiveData<List<ShareTarget>>

    val contacts: LiveData<List<ShareTarget>>

    val groups: LiveData<List<ShareTarget>>

    val tags: LiveData<List<ShareTarget>>

    val selectedTargets: LiveData<List<ShareTarget>>

    private val _sendResult = MutableLiveData<DataResult<*>>()

    val sendResult: LiveData<DataResult<*>> = _sendResult

    val uploadResult: LiveData<DataResult<*>>

    private val forwardHistory = mutableListOf<ForwardTargetResult>()

    /** Messages to forward */
    private var shareMessage: List<ForwardMessageItem>? = null
    @Volatile private var forwardAttempted = false
    /** Targets whose forward outcome is unconfirmed */
    private val uncertainTargets = ConcurrentHashMap.newKeySet<Pair<String, Int>>()

    /** Session key used to detect a changed chat source */
    private var sourceSession: Pair<String, Long>? = null

    /** Tracks whether the user chose "Merge" forwarding mode */
    private var mergeForward = false

    /** Hard gate: true while a send operation is in-flight. Prevents re-injection of chat state. */
    private val sendInFlight = AtomicBoolean(false)

    /** Current forwarding job — cancellable by [cancelForward]. */
    private var sendJob: Job? = null

    private val forwardDispatchLock = Any()

    @Volatile
    var localLimitExceeded: FileSizeVerdict.Exceeded? = null
        private set

    /**
     * Once a forward has been attempted or is in flight, the mode can no longer change.
     */
    val canChooseForwardMode: Boolean
        get() = !forwardAttempted && !sendInFlight.get()

    val hasUnconfirmedForwardTargets: Boolean
        get() = uncertainTargets.isNotEmpty()

    private suspend fun sendBatch(
        messages: List<Any>,
        userIDs: List<String>,
        groupIDs: List<String>
    ) {
        try {
            val rawResults = messageRepository.batchForwardMessages(messages, userIDs, groupIDs)
            // Collects error codes only from failed per-target entries; a source with null results
            // contributes none.
            refreshIfQuotaFailure(
                rawResults.filterIsInstance<BatchForwardSourceResult>()
                    .flatMap { it.results ?: emptyList() }
                    .filterNot { it.isOk }
                    .map { it.errCode }
            )
            _sendResult.postValue(aggregateBatchResults(rawResults))
        } catch (openime: OpenIMException) {
            Timber.e(openime, "batchForwardMessages threw: errCode=%d", openime.errCode)
            refreshIfQuotaFailure(listOf(openime.errCode))
            _sendResult.postValue(forwardErrorState(openime))
        } catch (ex: Exception) {
            Timber.e(ex, "batchForwardMessages failed")
            // The error code for a non-SDK exception comes from the mapped error state, so quota
            // handling sees the same code the UI gets.
            val f = forwardErrorState(ex)
            refreshIfQuotaFailure(listOf(f.errCode))
            _sendResult.postValue(f)
        }
    }

    /**
     * Sends each prepared message individually to the single target.
     */
    private suspend fun sendSingleTarget(
        messages: List<Any>,
        recvID: String,
        groupID: String
    ) {
        // Counts messages confirmed sent before a failure, so the error handler can tell a partial
        // send from a total one.
        var sentCount = 0
        try {
            // Resolve conversation ID from recvID/groupID
            val currentUserID = recvID.ifEmpty { "" }.toLongOrNull() ?: 0L
            val groupIDLong = groupID.ifEmpty { null }?.toLongOrNull() ?: 0L
            // A null conversation ID is passed on as an empty string rather than stopping the
            // send.
            val conversationID = messageRepository.getConversationID(currentUserID, groupIDLong) ?: ""

            for (message in messages) {
                messageRepository.sendPreparedMessage(message, conversationID, recvID, groupID)
                sentCount++
            }
            _sendResult.postValue(DataResult.SuccessResult(Unit))
        } catch (openime: OpenIMException) {
            Timber.e(openime, "Single-target forward failed: errCode=%d, recv=%s, group=%s",
                openime.errCode, recvID, groupID)
            refreshIfQuotaFailure(listOf(openime.errCode))
            // A retryable code after at least one message went out is reported as a partial
            // rate-limit error, since some messages reached the target; with none sent, the plain
            // forward error is posted.
            val rateError = if (sentCount > 0 && ForwardResultErrors.isRetryableCode(openime.errCode))
                ForwardResultErrors.partialRateLimitError() else null
            val errorState = if (rateError != null) DataResult.ErrorResult(
                message = "", errCode = rateError.code,
                source = rateError.source, uiError = rateError
            ) else forwardErrorState(openime)
            _sendResult.postValue(errorState)
        } catch (ex: Exception) {
            Timber.e(ex, "Single-target forward failed: recv=%s, group=%s", recvID, groupID)
            val f = forwardErrorState(ex)
            refreshIfQuotaFailure(listOf(f.errCode))
            _sendResult.postValue(f)
        }
    }
    /**
     * 定义筛选排序标准
     */
    private fun sortContacts(contacts: List<ShareTarget>, option: FriendSortOption): List<ShareTarget> {
        return when (option) {
            FriendSortOption.NAME -> contacts.sortedWith(comparator)
            // Ties in the primary ordering fall back to the default comparator.
            FriendSortOption.RECENTLY_ADDED -> contacts.sortedWith(JoinTimeComparator().then(comparator))
            FriendSortOption.RECENTLY_CHAT -> contacts.sortedWith(RecentChatTimeComparator().then(comparator))
            else -> contacts.sortedWith(comparator)
        }
    }
    /**
     * 取消正在进行的转发。仅在聊天消息来源且转发进行中时生效。
     */
    fun cancelForward() {
        // Cancelling only applies to a chat-message source with a send in flight whose result is
        // still Idle; otherwise it does nothing.
        if (_sourceType.value != 1) return
        if (!sendInFlight.get()) return
        if (_sendResult.value !is DataResult.Idle) return

        // The job is cancelled under forwardDispatchLock, the lock that guards forward dispatch.
        synchronized(forwardDispatchLock) {
            sendJob?.cancel()
        }
        // Uses setValue, so this must be called on the main thread.
        _sendResult.value = DataResult.Loading
    }

    /**
     * 消费一个错误的转发结果。如果当前转发结果仍为该错误，重置为 Loading。
     */
    fun consumeSendError(error: DataResult.ErrorResult) {
        // Identity comparison: only that exact error instance is replaced, so a newer result
        // posted since is kept.
        if (_sendResult.value === error) {
            _sendResult.value = DataResult.Loading
        }
    }

    /**
     * 处理聊天消息源
     */
    fun handleChatMessages(messages: List<ForwardMessageItem>) {
        // 门禁：转发进行中禁止覆盖状态
        if (sendInFlight.get()) return
        // 消息集或会话变化时，重置上一次转发的状态
        val messagesSame = shareMessage == messages
        // A different message list or session discards the previous attempt's history, uncertain
        // targets and mode choice; resubmitting the same messages in the same session keeps them.
        if (!messagesSame || sourceSession != forwardSession()) {
            // Locked because lastForwardResults copies the list under the same monitor.
            synchronized(forwardHistory) { forwardHistory.clear() }
            uncertainTargets.clear()
            forwardAttempted = false
            mergeForward = false
        }
        sourceSession = forwardSession()
        shareMessage = messages
        _sourceType.value = 1
    }

    /**
     * 处理收藏源
     */
    fun handleCollectionItems(collectIds: List<String>) {
        // Set on the caller's thread before the background task starts, so observers see the
        // source type before any loaded data.
        _sourceType.value = 2
        viewModelScope.launch(ioDispatcher) {
            handleCollectionItemsTask(collectIds, this@UnifiedShareViewModel)
        }
    }

    /**
     * 处理外部文件源（图片/视频/文件）
     */
    fun handleExternalFiles(uris: List<Uri>, context: Context) {
        _sourceType.value = 3
        viewModelScope.launch(ioDispatcher) {
            handleExternalFilesTask(uris, this@UnifiedShareViewModel, context)
        }
    }

    /**
     * 处理外部 URL 链接源
     */
    fun handleUrlItems(urls: List<UrlItem>) {
        _sourceType.value = 4
        viewModelScope.launch(ioDispatcher) {
            handleUrlItemsTask(urls, this@UnifiedShareViewModel)
        }
    }

    /**
     * 获取最后一次转发的结果。
     */
    val lastForwardResults: List<ForwardTargetResult>
        get() = synchronized(forwardHistory) { forwardHistory.toList() }

    /**
     * 过滤转发目标列表
     */
    fun filterTargets(query: String) {
        // Launched on viewModelScope's main dispatcher so setValue runs on the main thread.
        viewModelScope.launch {
            _lastSearchQuery.value = query
        }
    }

}
