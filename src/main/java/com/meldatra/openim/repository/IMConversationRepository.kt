package com.meldatra.openim.repository

import android.os.SystemClock
import com.google.gson.JsonParser
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.repository.contract.BurnAfterReadingState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.openim.bridge.ChatImageCache
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import com.meldatra.openim.mapper.ConversationMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.ConversationReq
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * OpenIM-backed [IConversationRepository]: the signed-in user's conversation list, kept from the
 * SDK's list and its conversation events, and the per-conversation settings written through the
 * SDK. Conversations are addressed by the (peer user id, group id) pair of the chat screens or by
 * their OpenIM conversation id.
 */
internal class IMConversationRepository(
    private val historyRepository: IConversationHistoryRepository,
) : IConversationRepository {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The list as shown: pinned rows first, then by latest message time. */
    internal val _conversations = MutableStateFlow<List<MessageSessionEntity>>(emptyList())
    private val totalUnread = MutableStateFlow(0)
    private val initialSyncInProgress = MutableStateFlow(false)
    /**
     * Unread counts the user set from the list (the SDK has no mark-unread call): list reads keep them
     * until the chat is opened or marked read.
     */
    private val markedUnread = ConcurrentHashMap<String, Int>()

    /** Conversation ids whose messages were cleared; IMMessageRepository drops its copies. */
    val messagesClearedFlow = MutableSharedFlow<String>(extraBufferCapacity = 64)

    /** Bumped by every session start and logout; work of an older generation is dropped. */
    internal val sessionGeneration = AtomicLong(0L)
    @Volatile private var owner: String = ""
    @Volatile private var sessionJob: Job? = null
    /** The initial sync round of the session, while it runs. */
    @Volatile private var initialRound: Job? = null

    @Volatile internal var lastRefreshAtMs: Long? = null
    @Volatile internal var lastSyncFinishedAtMs: Long? = null

    /** A pending list read that the timed read loop waits on. */
    internal val timedRead = AtomicReference<CompletableDeferred<Unit>?>(null)
    /** Conflated: a burst of read requests gives one list read. */
    internal val listReadRequests = Channel<Unit>(Channel.CONFLATED)

    private val order = SortLatestComparator(SortPinnedComparator())

    internal fun telemetryNow(): Long? = runCatching { SystemClock.elapsedRealtime() }.getOrNull()

    internal fun isCurrentSession(ownerId: String, generation: Long): Boolean =
        generation == sessionGeneration.get() && ownerId == owner && ownerId.isNotEmpty()

    /** The mention JSON kept with a draft: only for a non-blank draft and only when it parses. */
    internal fun validMentionJson(draft: String?, mentionJson: String?): String? {
        if (draft.isNullOrBlank() || mentionJson.isNullOrBlank()) return null
        return mentionJson.takeIf { runCatching { JsonParser.parseString(it) }.isSuccess }
    }

    // ── session ──────────────────────────────────────────

    override fun initializeFlow() {
        val userId = VChatCore.openIMClientManager.getCurrentUserID()
        if (userId.isEmpty()) return
        if (userId == owner && sessionJob?.isActive == true) return
        sessionJob?.cancel()
        val generation = sessionGeneration.incrementAndGet()
        owner = userId
        _conversations.value = emptyList()
        totalUnread.value = 0
        val job = SupervisorJob(scope.coroutineContext[Job])
        sessionJob = job
        val session = CoroutineScope(scope.coroutineContext + job)
        session.launch {
            for (request in listReadRequests) {
                if (generation != sessionGeneration.get()) break
                runCatching { readList(generation) }
                    .onFailure { Timber.w(it, "IMConversationRepository: list read failed") }
                timedRead.getAndSet(null)?.complete(Unit)
            }
        }
        session.launch {
            OpenIMEventHub.events.on<OpenIMEvent.Conversation>().collect { onConversationEvent(it, generation) }
        }
        session.launch {
            SyncFinishedFlow(OpenIMEventHub.events.on<OpenIMEvent.Conversation>()).collect {
                lastSyncFinishedAtMs = telemetryNow()
                requestRead()
            }
        }
        session.launch {
            ConnectedFlow(OpenIMEventHub.events.on<OpenIMEvent.Connection>()).collect { requestRead() }
        }
        session.launch {
            // A dropped conversation event may have carried a change; the list is read again.
            OpenIMEventHub.conversationDropVersion.drop(1).collect { requestRead() }
        }
        // The SDK may have finished this login's sync before the list follows the user: then no
        // initial sync is in progress any more, and no round (its progress would never drop again).
        initialSyncInProgress.value = OpenIMEventHub.syncProgress.value < 100
        initialRound = if (initialSyncInProgress.value) session.launch { InitialSyncLauncher(generation, this@IMConversationRepository)(this) } else null
        requestRead()
    }

    override fun logout() {
        sessionGeneration.incrementAndGet()
        sessionJob?.cancel()
        sessionJob = null
        owner = ""
        _conversations.value = emptyList()
        totalUnread.value = 0
        initialSyncInProgress.value = false
        markedUnread.clear()
        lastRefreshAtMs = null
        lastSyncFinishedAtMs = null
        timedRead.getAndSet(null)?.complete(Unit)
    }

    /** Ends the initial sync round of [generation]: the list is read once more and the round stops. */
    internal fun endInitialSyncFromFallback(round: Job, generation: Long) {
        if (generation == sessionGeneration.get()) {
            initialSyncInProgress.value = false
            requestRead()
        }
        round.cancel()
    }

    private fun requestRead() {
        listReadRequests.trySend(Unit)
    }

    // ── state ────────────────────────────────────────────

    override fun getMessageSessionsState(): StateFlow<List<MessageSessionEntity>> = _conversations.asStateFlow()

    override fun getTotalUnreadCount(): StateFlow<Int> = totalUnread.asStateFlow()

    override fun getMessagesClearedFlow(): SharedFlow<String> = messagesClearedFlow.asSharedFlow()

    override fun getInitialSyncInProgress(): StateFlow<Boolean> = initialSyncInProgress.asStateFlow()

    override suspend fun refreshFromServer() = withTimeout(SERVER_REFRESH_TIMEOUT_MS) { fetchChatSessionList() }

    override suspend fun fetchChatSessionList() {
        readList(sessionGeneration.get())
    }

    private suspend fun readList(generation: Long) {
        val ownerId = owner
        if (ownerId.isEmpty()) return
        val list = awaitOpenIM<List<ConversationInfo>> { callback ->
            OpenIMClient.getInstance().conversationManager.getAllConversationList(callback)
        }
        if (!isCurrentSession(ownerId, generation)) return
        val rows = list.mapNotNull { ConversationMapper.toEntity(it, ownerId) }
        // The marks are laid over in the write itself: one taken meanwhile (a mark read) is not written back.
        _conversations.update { rows.map(::withMark).sortedWith(order) }
        totalUnread.value = unreadTotal(_conversations.value)
        lastRefreshAtMs = telemetryNow()
    }

    private fun onConversationEvent(event: OpenIMEvent.Conversation, generation: Long) {
        val ownerId = owner
        if (!isCurrentSession(ownerId, generation)) return
        when (event) {
            is OpenIMEvent.Conversation.New -> upsert(event.conversations.orEmpty(), ownerId)
            is OpenIMEvent.Conversation.Changed -> upsert(event.conversations.orEmpty(), ownerId)
            is OpenIMEvent.Conversation.Deleted -> {
                val ids = event.conversationIDs.toSet()
                _conversations.update { rows -> rows.filterNot { it.conversationID in ids } }
            }
            is OpenIMEvent.Conversation.TotalUnreadChanged -> totalUnread.value = event.count
            is OpenIMEvent.Conversation.SyncStarted -> initialSyncInProgress.value = true
            // A sync that the initial round does not follow ends here.
            is OpenIMEvent.Conversation.SyncFinished, is OpenIMEvent.Conversation.SyncFailed ->
                if (initialRound?.isActive != true) initialSyncInProgress.value = false
            else -> Unit
        }
    }

    private fun upsert(infos: List<ConversationInfo>, ownerId: String, opened: Boolean = false) {
        _conversations.update { rows ->
            // One with no latest message time is deleted (the SDK's delete resets it; its list leaves it out): no row.
            // A chat opened with no message yet has one (the room's title), kept by its changes until the list's next read.
            val empty = rows.filter { it.latestMsgSendTime == 0L }.map { it.conversationID }
            val (listed, deleted) = infos.partition { opened || it.latestMsgSendTime > 0L || it.conversationID in empty }
            val changed = listed.mapNotNull { ConversationMapper.toEntity(it, ownerId) }
            val ids = changed.map { it.conversationID }.toSet() + deleted.map { it.conversationID }
            (rows.filterNot { it.conversationID in ids } + changed.map(::withMark)).sortedWith(order)
        }
    }

    private fun withMark(row: MessageSessionEntity): MessageSessionEntity =
        markedUnread[row.conversationID]?.takeIf { it > row.unreadCount }?.let { row.copy(unreadCount = it) } ?: row

    private fun keepMark(conversationID: String, unreadCount: Long) {
        if (unreadCount > 0L) markedUnread[conversationID] = unreadCount.toInt() else markedUnread.remove(conversationID)
    }

    private fun unreadTotal(rows: List<MessageSessionEntity>): Int =
        rows.filter { it.recvMsgOpt == RECV_NORMAL }.sumOf { it.unreadCount }

    private fun updateRow(conversationID: String, transform: (MessageSessionEntity) -> MessageSessionEntity) {
        _conversations.update { rows ->
            rows.map { if (it.conversationID == conversationID) transform(it) else it }.sortedWith(order)
        }
        totalUnread.value = unreadTotal(_conversations.value)
    }

    // ── conversation ids ─────────────────────────────────

    /** A group conversation when [groupId] is set, otherwise the single chat with user [chatSessionId]. */
    private fun conversationIdFor(chatSessionId: Long, groupId: Long): String =
        if (groupId > 0L) {
            OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(groupId.toString(), GROUP_SESSION)
        } else {
            OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(chatSessionId.toString(), SINGLE_SESSION)
        }

    // ── reads and settings ───────────────────────────────

    override suspend fun markAsRead(chatSessionId: Long, groupId: Long) {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        awaitOpenIM(MarkAsReadRequest(conversationID))
        markedUnread.remove(conversationID)
        updateRow(conversationID, ReadClearEntityMapper)
    }

    override suspend fun deleteSession(chatSessionId: Long, groupId: Long) =
        deleteSessionByConvId(conversationIdFor(chatSessionId, groupId))

    override suspend fun deleteSessionByConvId(conversationID: String) {
        awaitOpenIM<String> { callback ->
            OpenIMClient.getInstance().conversationManager.deleteConversationAndDeleteAllMsg(callback, conversationID)
        }
        _conversations.update { rows -> rows.filterNot { it.conversationID == conversationID } }
        totalUnread.value = unreadTotal(_conversations.value)
    }

    override suspend fun clearConversationNewFlag(conversationID: String) {
        // The room calls this each time it shows: the chat is open, so its unread mark goes.
        if (markedUnread.remove(conversationID) != null) requestRead()
        updateRow(conversationID) { it.copy(isNewConversation = false) }
    }

    override suspend fun saveDraft(chatSessionId: Long, groupId: Long, draft: String, mentionJson: String?) {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        val ownerId = owner
        val generation = sessionGeneration.get()
        awaitOpenIM(SaveDraftQuery(conversationID, draft))
        updateRow(conversationID, SaveDraftEntityUpdate(ownerId, this, generation, draft, mentionJson))
    }

    override suspend fun updateIsTop(chatSessionId: Long, groupId: Long, isTop: Int) {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        awaitOpenIM(TopUpdater(conversationID, ConversationReq().apply { isPinned = isTop == 1 }))
        updateRow(conversationID, TopEntityMapper(isTop == 1))
    }

    override suspend fun updateIsTopByConvId(conversationID: String, isTop: Int) {
        awaitOpenIM(TopByConvIdUpdater(conversationID, ConversationReq().apply { isPinned = isTop == 1 }))
        updateRow(conversationID, TopByConvIdEntityMapper(isTop == 1))
    }

    override suspend fun updateIsNotDisturb(chatSessionId: Long, groupId: Long, isNotDisturb: Int) {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        val opt = recvMsgOptFor(isNotDisturb)
        awaitOpenIM(NotDisturbUpdater(conversationID, ConversationReq().apply { recvMsgOpt = opt }))
        updateRow(conversationID, NotDisturbEntityMapper(opt))
    }

    override suspend fun updateIsNotDisturbByConvId(conversationID: String, isNotDisturb: Int) {
        val opt = recvMsgOptFor(isNotDisturb)
        awaitOpenIM(NotDisturbByConvIdUpdater(conversationID, ConversationReq().apply { recvMsgOpt = opt }))
        updateRow(conversationID, NotDisturbByConvIdEntityMapper(opt))
    }

    /** Do-not-disturb receives messages without notifying (2); otherwise normal receipt (0). */
    private fun recvMsgOptFor(isNotDisturb: Int): Int = if (isNotDisturb == 1) RECV_NO_NOTIFY else RECV_NORMAL

    override suspend fun updateBurnAfterReading(chatSessionId: Long, groupId: Long, isEnabled: Boolean, burnDuration: Int) {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        val req = ConversationReq().apply {
            isPrivateChat = isEnabled
            this.burnDuration = burnDuration
        }
        awaitOpenIM(BurnAfterReadingUpdater(conversationID, req))
        updateRow(conversationID) { it.copy(isPrivateChat = isEnabled, burnDuration = burnDuration) }
    }

    override suspend fun getBurnAfterReadingState(chatSessionId: Long, groupId: Long): BurnAfterReadingState? {
        val info = fetchOne(chatSessionId, groupId) ?: return null
        return BurnAfterReadingState(isEnabled = info.isPrivateChat, burnDuration = info.burnDuration)
    }

    override suspend fun markAllAsRead() {
        _conversations.value.filter { it.unreadCount > 0 }.forEach { row ->
            runCatching { awaitOpenIM(MarkAsReadRequest(row.conversationID)) }
                .onSuccess { markedUnread.remove(row.conversationID); updateRow(row.conversationID, ReadClearEntityMapper) }
                .onFailure { Timber.w(it, "IMConversationRepository: mark read failed for %s", row.conversationID) }
        }
    }

    override suspend fun updateUnreadCount(chatSessionId: Long, groupId: Long, unreadCount: Long) {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        if (unreadCount == 0L) awaitOpenIM(MarkAsReadRequest(conversationID))
        keepMark(conversationID, unreadCount)
        updateRow(conversationID, UnreadCountEntityMapper(unreadCount))
    }

    override suspend fun updateUnreadCountByConvId(conversationID: String, unreadCount: Long) {
        if (unreadCount == 0L) awaitOpenIM(UnreadCountByConvIdMarker(conversationID))
        keepMark(conversationID, unreadCount)
        updateRow(conversationID, UnreadCountByConvIdEntityMapper(unreadCount))
    }

    override suspend fun getRecentPrivateChatUserIds(limit: Int): List<Long> =
        _conversations.value
            .filter { it.conversationType == SINGLE_SESSION }
            .sortedByDescending { it.latestMsgSendTime }
            .mapNotNull { it.userID?.toLongOrNull() }
            .take(limit)

    override suspend fun getMessageSession(chatSessionId: Long, groupId: Long) {
        val info = fetchOne(chatSessionId, groupId) ?: return
        upsert(listOf(info), owner, opened = true)
    }

    private suspend fun fetchOne(chatSessionId: Long, groupId: Long): ConversationInfo? {
        val (sourceId, sessionType) =
            if (groupId > 0L) groupId.toString() to GROUP_SESSION else chatSessionId.toString() to SINGLE_SESSION
        return runCatching { awaitOpenIM(RefreshSingleConversationQuery(sourceId, sessionType)) }
            .onFailure { Timber.w(it, "IMConversationRepository: conversation read failed") }
            .getOrNull()
    }

    @Throws(OpenIMException::class)
    override suspend fun clearMessageSession(chatSessionId: Long, groupId: Long) {
        clearMessages(conversationIdFor(chatSessionId, groupId))
    }

    private suspend fun clearMessages(conversationID: String) {
        awaitOpenIM<String> { callback ->
            OpenIMClient.getInstance().conversationManager.clearConversationAndDeleteAllMsg(callback, conversationID)
        }
        updateRow(conversationID) {
            it.copy(
                latestMsgPreview = null,
                latestMsgContentType = null,
                latestMsgSenderNickname = null,
                latestMsgSendID = null,
                latestMsgSeq = null,
                unreadCount = 0,
            )
        }
        messagesClearedFlow.emit(conversationID)
    }

    override fun getMaxDeleteChatIDFromState(chatSessionId: Long, groupId: Long): Long {
        val conversationID = conversationIdFor(chatSessionId, groupId)
        return _conversations.value.firstOrNull { it.conversationID == conversationID }?.historyMinSeq ?: 0L
    }

    override suspend fun clearMediaCache() {
        ChatImageCache.clearContent()
    }

    // The chat image cache lives under the app's cache dir, which the caller measures itself.
    override suspend fun getMediaCacheSize(): Long = 0L

    override suspend fun clearAllChatHistoryLocal() {
        _conversations.value.map { it.conversationID }.forEach { conversationID ->
            runCatching { clearMessages(conversationID) }
                .onFailure { Timber.w(it, "IMConversationRepository: clear failed for %s", conversationID) }
        }
    }

    private companion object {
        const val SINGLE_SESSION = 1
        const val GROUP_SESSION = 3
        const val RECV_NORMAL = 0
        const val RECV_NO_NOTIFY = 2
    }
}

/** Waits for the SDK's initial sync of [generation] to finish, then ends the round. */
internal class InitialSyncGenerationWatcher(
    private val generation: Long,
    private val repository: IMConversationRepository,
    private val round: Job,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.startInitialSyncRound(generation, round)
    }
}

/** Ends the round of [generation] after the ten-minute limit if the sync never finishes. */
internal class InitialSyncDeadlineWatcher(
    private val repository: IMConversationRepository,
    private val round: Job,
    private val generation: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.startInitialSyncFallback(round, generation)
    }
}

/** Reads the list every few seconds while the initial sync runs, so rows appear as they arrive. */
internal class InitialSyncCollector(
    private val repository: IMConversationRepository,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.runTimedReadLoop()
    }
}
