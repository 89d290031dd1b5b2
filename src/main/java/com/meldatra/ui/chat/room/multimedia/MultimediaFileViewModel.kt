/*
 * Loads the multimedia messages of one private or group conversation for a chosen category, trims
 * them to what may be shown, and exposes the list and its load state as StateFlows.
 * getGroupMessages and getSessionMessages both go through loadMessages, which resolves the
 * conversation ID, consults the optional history repository, searches on the IO dispatcher and
 * hands the result to publish. When a history repository is given, init collects its state: a
 * session rebind replays the last request, and every snapshot runs applyHistory, which can mark a
 * private conversation as removed and then republishes. Detail page state is kept per message ID,
 * pruned by publish, and only read or written for items canUseItem accepts.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.toAppErrorFromSource
import com.meldatra.ui.utils.ConversationHistoryBinder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * 多媒体文件页面ViewModel
 * 负责根据分类加载和管理多媒体文件列表
 */
class MultimediaFileViewModel internal constructor(
    private val messageRepository: IMessageRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val historyRepository: IConversationHistoryRepository? = null,
) : ViewModel() {

    /**
     * Exists only when a history repository is given, bound to the user ID from CacheUtils;
     * historySession reads its session.
     */
    private val historyBinding = historyRepository?.let {
        ConversationHistoryBinder(it, CacheUtils.getUIDString())
    }
    /**
     * The latest request, kept so retry and a session rebind in init can run it again.
     */
    private var lastLoad: LoadRequest? = null
    /**
     * Set by loadMessages to the session ID for a private load and 0 for a group load;
     * applyHistory checks removal only when it is above 0.
     */
    private var privateSessionId: Long = 0L
    /**
     * Removal revisions captured once at construction, so only a later revision counts as a
     * removal: entry revision 3 and snapshot revision 4 sets the flag, while snapshot revision 3
     * does not.
     */
    private val removalRevisionsAtEntry = historyRepository?.state?.value
        ?.removedPrivateConversations.orEmpty()

    /**
     * This class only ever sets it to true; once set, publish empties the list and retry does
     * nothing.
     */
    private val _privateConversationRemoved = MutableStateFlow(false)
    val privateConversationRemoved: StateFlow<Boolean> =
        _privateConversationRemoved.asStateFlow()

    /**
     * Flags removal only for a loaded private conversation whose ID is resolved, when the
     * snapshot's session and the repository's current session both match the bound one.
     */
    private fun applyHistory(snapshot: ConversationHistoryState) {
        if (privateSessionId > 0L &&
            conversationID.isNotBlank() &&
            snapshot.session == historySession
        ) {
            val removalRevision = snapshot.removedPrivateConversations[conversationID] ?: 0L
            if (historyRepository?.currentSession() == historySession &&
                removalRevision > (removalRevisionsAtEntry[conversationID] ?: 0L)
            ) {
                _privateConversationRemoved.value = true
            }
        }
        // Runs for every snapshot, flagged or not, so the shown list is filtered again against the
        // latest history state.
        publish(_multimediaFiles.value)
    }

    /**
     * Applied only to private loads; group results are published unfiltered.
     */
    private fun filterVisibleMessages(messages: List<ChatMessageEntity>): List<ChatMessageEntity> {
        // A message stays visible if it was sent and is either not burn-after-read or still has
        // time remaining.
        return messages.filter { message ->
            message.isSendSuccess && (!message.shouldBurnAfterRead() || message.burnRemainingTime > 0)
        }
    }

    /**
     * 根据消息分类获取需要查询的contentType列表
     */
    private fun getContentTypesForCategory(category: MultimediaFileCategory?): List<Int> {
        // A null category, or a file type matching no branch, queries all three content types:
        // IMAGE gives [102], null gives [102, 104, 105].
        return when (category?.fileType) {
            MultimediaFileCategory.FileType.IMAGE -> listOf(102)
            MultimediaFileCategory.FileType.VIDEO -> listOf(104)
            MultimediaFileCategory.FileType.DOCUMENT -> listOf(105)
            else -> listOf(102, 104, 105)
        }
    }

    private data class LoadRequest(
        val sessionId: Long,
        val groupId: Long,
        val ownerId: Long,
        val category: MultimediaFileCategory?,
    )

    /**
     * Each loadMessages call cancels this job and bumps loadRevision; the job compares its
     * captured revision after each suspension, so results of a superseded load are dropped.
     */
    private var loadJob: Job? = null
    private var loadRevision = 0L
    /**
     * Empty until a load resolves it; applyHistory skips removal checks while it is blank.
     */
    private var conversationID = ""

    private val historySession: ConversationHistorySession?
        get() = historyBinding?.session

    /**
     * False from the start of each load until a successful publish; isRetryAvailable reads it.
     */
    private val _hasLoaded = MutableStateFlow(false)
    val hasLoaded: StateFlow<Boolean> = _hasLoaded.asStateFlow()

    /**
     * Set to loading at the start of each load, then to idle on success or to an error.
     */
    private val _loadState = MutableStateFlow(UiState.empty<Unit>())
    val loadState: StateFlow<UiState<Unit>> = _loadState.asStateFlow()

    private val _multimediaFiles = MutableStateFlow<List<ChatMessageEntity>>(emptyList())
    val multimediaFiles: StateFlow<List<ChatMessageEntity>> = _multimediaFiles.asStateFlow()

    private val _selectedCategory = MutableStateFlow<MultimediaFileCategory?>(null)
    val selectedCategory: StateFlow<MultimediaFileCategory?> = _selectedCategory.asStateFlow()

    /** 存储所有页面的持久化状态 (key=msgId, 生命周期=ViewModel) */
    private val detailPageStates = ConcurrentHashMap<String, MultimediaFileDetailPageState>()

    /**
     * -1 until the UI sets an index; setDetailCurrentIndex stores any value without checks.
     */
    private val _detailCurrentIndex = MutableStateFlow(-1)
    val detailCurrentIndex: StateFlow<Int> = _detailCurrentIndex.asStateFlow()

    private val _detailCurrentMsgId = MutableStateFlow("")
    val detailCurrentMsgId: StateFlow<String> = _detailCurrentMsgId.asStateFlow()

    init {
        historyRepository?.also { repository ->
            viewModelScope.launch {
                repository.state.collect { snapshot ->
                    if (historyBinding?.bindSnapshot(snapshot) == true) {
                        // When bindSnapshot reports true, the last request is replayed before
                        // applyHistory handles the same snapshot.
                        lastLoad?.let { loadMessages(it.sessionId, it.groupId, it.ownerId, it.category) }
                    }
                    applyHistory(snapshot)
                }
            }
        }
    }

    private fun loadMessages(
        sessionId: Long,
        groupId: Long,
        ownerId: Long,
        category: MultimediaFileCategory?,
    ) {
        // Stored before anything can fail, so retry and rebinds have a request to repeat.
        lastLoad = LoadRequest(sessionId, groupId, ownerId, category)
        loadJob?.cancel()
        _hasLoaded.value = false
        _loadState.value = UiState.loading()
        // Two quick calls give revisions 1 and 2; job 1 then sees loadRevision 2 at its next check
        // and returns.
        val revision = ++loadRevision
        // A group load counts as non-private even if a session ID were passed.
        privateSessionId = sessionId.takeIf { groupId == 0L } ?: 0L
        loadJob = viewModelScope.launch {
            try {
                // With history, the load stops quietly if the bound session's owner is not the
                // requested owner or the repository has moved to another session.
                if (historyRepository != null) {
                    val session = historySession
                    if (session?.ownerId != ownerId.toString() ||
                        historyRepository.currentSession() != historySession
                    ) return@launch
                }
                // A null conversation ID becomes an exception, reported by the catch below if this
                // load is still current.
                val resolvedConversationID = withContext(ioDispatcher) {
                    messageRepository.getConversationID(sessionId, groupId)
                } ?: error("Media conversation unavailable")
                // Checked before conversationID is written, so a cancelled or superseded load
                // cannot overwrite it.
                currentCoroutineContext().ensureActive()
                if (revision != loadRevision) return@launch
                conversationID = resolvedConversationID
                if (historyRepository != null) {
                    // Applied right away now that conversationID is set; private conversations are
                    // then watched and group ones refreshed.
                    applyHistory(historyRepository.state.value)
                    if (groupId == 0L) {
                        historyRepository.watchPrivateConversation(
                            resolvedConversationID,
                            sessionId.toString(),
                        )
                    } else {
                        historyRepository.refresh(listOf(resolvedConversationID))
                    }
                }
                // A removal found by applyHistory ends the load before the search runs.
                if (_privateConversationRemoved.value) return@launch

                val result = withContext(ioDispatcher) {
                    messageRepository.searchMultimediaMessages(
                        resolvedConversationID,
                        getContentTypesForCategory(category),
                    )
                }
                currentCoroutineContext().ensureActive()
                // The search suspended, so both the revision and the history session are checked
                // again before publishing.
                if (revision != loadRevision ||
                    (historyRepository != null &&
                        historyRepository.currentSession() != historySession)
                ) return@launch

                val errCode = result.errCode
                // An SDK error code becomes an error state; the previously published list is left
                // in place.
                if (errCode != null) {
                    _loadState.value = UiState.error(
                        UiError(errCode, "", ErrSource.OPENIM_SDK),
                    )
                    return@launch
                }

                val content = result.messages
                publish(if (groupId == 0L) filterVisibleMessages(content) else content)
                _selectedCategory.value = category
                // Loaded before the idle state is told, so its collector sees no retry left to offer.
                _hasLoaded.value = true
                _loadState.value = UiState.idle(Unit)
            } catch (cancellation: CancellationException) {
                // Rethrown so a cancelled job reports no error.
                throw cancellation
            } catch (error: Exception) {
                Timber.e(error, "Media history read remains unconfirmed")
                // Reported only when this load is still the newest and the history session has not
                // changed.
                if (revision == loadRevision &&
                    (historyRepository == null ||
                        historyRepository.currentSession() == historySession)
                ) {
                    _loadState.value = UiState.error(error.toAppErrorFromSource(ErrSource.OPENIM_SDK))
                }
            }
        }
    }

    /**
     * A removed conversation publishes nothing; otherwise each message must be readable at its
     * seq, and everything passes without a history repository. Detail states of messages no longer
     * listed are then dropped.
     */
    private fun publish(messages: List<ChatMessageEntity>) {
        val visibleMessages = if (_privateConversationRemoved.value) {
            emptyList()
        } else {
            messages.filter { message ->
                historyRepository?.isReadable(
                    historySession,
                    conversationID,
                    message.seq,
                ) ?: true
            }
        }
        val messageKeys = visibleMessages.mapTo(HashSet()) { it.clientMsgID }
        detailPageStates.keys.removeAll { it !in messageKeys }
        _multimediaFiles.value = visibleMessages
    }

    /**
     * The item must be in the current list, matched by both clientMsgID and conversationID, and
     * readable at its seq.
     */
    fun canUseItem(item: ChatMessageEntity): Boolean {
        if (_privateConversationRemoved.value ||
            _multimediaFiles.value.none {
                it.clientMsgID == item.clientMsgID && it.conversationID == item.conversationID
            }
        ) return false
        return historyRepository?.isReadable(historySession, conversationID, item.seq) ?: true
    }

    /**
     * Null both for an unusable message and for one that never had state stored.
     */
    fun getDetailPageState(msgId: String): MultimediaFileDetailPageState? =
        _multimediaFiles.value.firstOrNull { it.clientMsgID == msgId && canUseItem(it) }
            ?.let { detailPageStates[msgId] }

    fun getGroupMessages(
        groupId: Long,
        ownerId: Long,
        category: MultimediaFileCategory? = null,
    ) = loadMessages(0L, groupId, ownerId, category)

    fun getSessionMessages(
        sessionId: Long,
        ownerId: Long,
        category: MultimediaFileCategory? = null,
    ) = loadMessages(sessionId, 0L, ownerId, category)

    fun retry() {
        // Does nothing unless the current loading state is Idle.
        if (_loadState.value.loadingState != LoadingState.Idle) return
        if (_privateConversationRemoved.value) return
        lastLoad?.let { loadMessages(it.sessionId, it.groupId, it.ownerId, it.category) }
    }

    /** A load was asked for and has not landed, so [retry] has something to run again. */
    fun isRetryAvailable(): Boolean = lastLoad != null && !_hasLoaded.value && !_privateConversationRemoved.value

    fun setDetailCurrentIndex(index: Int) { _detailCurrentIndex.value = index }
    fun setDetailCurrentMsgId(msgId: String) { _detailCurrentMsgId.value = msgId }

    fun updateDetailPageState(
        msgId: String,
        updater: (MultimediaFileDetailPageState) -> MultimediaFileDetailPageState,
    ) {
        if (_multimediaFiles.value.none {
                it.clientMsgID == msgId && canUseItem(it)
            }
        ) return
        // The updater receives the stored state, or a fresh default when none exists yet.
        detailPageStates[msgId] = updater(detailPageStates[msgId] ?: MultimediaFileDetailPageState())
    }
}
