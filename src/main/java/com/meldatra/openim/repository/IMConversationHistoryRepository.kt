/*
 * Tracks, for each login session, the lowest readable message sequence of each conversation and
 * which private conversations count as removed, and publishes both through one state flow.
 * readRows fetches conversations in chunks and only ever raises stored boundaries. synchronizeRows
 * first syncs friend and conversation state and records the friend list, all under a mutex.
 * Conversation and friend events either queue refreshes or launch background syncs, and deletions
 * create removal candidates that confirmPrivateRemoval later keeps or drops after checking the
 * friend list. Each state write happens under lock and is skipped or reset when the session it was
 * computed for is no longer current.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.UserInfo
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Used when at least one requested ID came back without a conversation row.
 */
private const val MISSING_ROW = "History boundary row unavailable"

/**
 * The default scope uses a SupervisorJob, so one failing launched sync does not cancel the event
 * collectors or the refresh loop.
 */
class IMConversationHistoryRepository(
    private val clientManager: OpenIMClientManager,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : IConversationHistoryRepository {
    /**
     * Every assignment happens inside synchronized(lock), so concurrent read-modify-write copies
     * cannot overwrite each other.
     */
    internal val _state = MutableStateFlow(ConversationHistoryState())
    override val state: StateFlow<ConversationHistoryState> = _state.asStateFlow()
    internal val lock = Any()
    /**
     * Serializes synchronizeRows, so only one client sync and friend-list snapshot runs at a time.
     */
    internal val syncMutex = Mutex()
    /**
     * Each sync result and each removal candidate takes the next value, which becomes
     * synchronizationRevision or the stamp stored for a removed conversation.
     */
    private val revision = AtomicLong()
    /**
     * Bumped on every friend event; synchronizeRows compares it before and after fetching friends
     * and discards that list if a friend event arrived in between.
     */
    private val relationRevision = AtomicLong()
    /**
     * confirmPrivateRemoval acts only while the map still holds an equal candidate, so a newer
     * candidate for the same ID (new revision) supersedes an older one.
     */
    internal data class RemovalCandidate(val session: ConversationHistorySession, val revision: Long)
    internal val removalCandidates = ConcurrentHashMap<String, RemovalCandidate>()
    /**
     * Conversation ID to peer user ID; confirmPrivateRemoval returns early for conversations
     * missing here.
     */
    internal val watched = ConcurrentHashMap<String, String>()
    /**
     * IDs passed to readRows; a SyncFinished event re-synchronizes all of them.
     */
    internal val referenced = ConcurrentHashMap.newKeySet<String>()
    /**
     * A set, so repeated events for one conversation collapse into a single read.
     */
    internal val pendingRefresh = ConcurrentHashMap.newKeySet<String>()
    /**
     * Conflated, so many requests between drains wake the loop once; the IDs themselves wait in
     * pendingRefresh.
     */
    private val refreshRequests = Channel<Unit>(Channel.CONFLATED)

    override fun currentEpoch(): Long = clientManager.sessionEpoch.value

    /**
     * Epoch, user ID and readiness are read again after the other checks, so a login change during
     * the check yields null rather than a session that mixes old and new values.
     */
    override fun currentSession(): ConversationHistorySession? {
        val epoch = clientManager.sessionEpoch.value
        val userId = clientManager.currentUserID
        return if (
            clientManager.loginReady.value &&
            clientManager.isLoggedIn() &&
            userId.isNotBlank() &&
            epoch == clientManager.sessionEpoch.value &&
            userId == clientManager.currentUserID &&
            clientManager.loginReady.value
        ) ConversationHistorySession(userId, epoch) else null
    }

    /**
     * Rows that did arrive are applied before the exception, so a partial result still updates the
     * state.
     */
    override suspend fun refresh(conversationIDs: Collection<String>) {
        val retry = readRows(conversationIDs)
        if (retry.isNotEmpty()) throw IllegalStateException(MISSING_ROW)
    }

    override suspend fun synchronize(conversationIDs: Collection<String>) {
        val retry = synchronizeRows(conversationIDs)
        if (retry.isNotEmpty()) throw IllegalStateException(MISSING_ROW)
    }

    /**
     * Blank IDs are ignored; an open removal candidate from this session leads to a full sync plus
     * confirmation, otherwise only a boundary read runs.
     */
    override suspend fun watchPrivateConversation(conversationID: String, peerId: String) {
        if (conversationID.isBlank() || peerId.isBlank()) return
        val session = currentSession() ?: throw CancellationException("No history session")
        // Recorded before any read, so confirmPrivateRemoval, here or from a later event, can find
        // the peer.
        watched[conversationID] = peerId
        val candidate = removalCandidates[conversationID]?.takeIf { it.session == session }
        if (candidate == null) {
            refresh(listOf(conversationID))
        } else {
            synchronize(listOf(conversationID))
            // Reached only if synchronize did not throw, so a missing row leaves the candidate
            // open.
            confirmPrivateRemoval(conversationID, candidate)
        }
    }

    init {
        // Reset the history state whenever the login session changes.
        scope.launch {
            // Emits on either epoch or readiness change; for example, readiness turning false
            // gives a null session and clears all tracked state.
            combine(clientManager.sessionEpoch, clientManager.loginReady) { _, _ -> currentSession() }
                .collect { session ->
                    synchronized(lock) {
                        if (_state.value.session != session) {
                            _state.value = ConversationHistoryState(session = session)
                        }
                    }
                }
        }
        scope.launch {
            OpenIMEventHub.events.on<OpenIMEvent.Conversation>().collect { onConversationEvent(it) }
        }
        scope.launch {
            OpenIMEventHub.membershipEvents.on<OpenIMEvent.Friend>().collect { onFriendEvent(it) }
        }
        // Drains queued conversation IDs and re-reads their history boundaries.
        scope.launch {
            for (request in refreshRequests) {
                // Removes only the snapshot, so IDs added meanwhile stay queued, and the trySend
                // made after adding them wakes the loop again.
                val ids = pendingRefresh.toList()
                pendingRefresh.removeAll(ids.toSet())
                // Drained IDs are dropped while logged out.
                if (ids.isEmpty() || currentSession() == null) continue
                try {
                    guardEvent { refresh(ids) }
                } catch (error: CancellationException) {
                    // A replaced session surfaces as CancellationException; this rethrows only if
                    // the loop's own coroutine is cancelled, otherwise the loop keeps draining.
                    currentCoroutineContext().ensureActive()
                }
            }
        }
    }

    /**
     * Returns the IDs that had no row, leaving it to callers to decide whether that is an error.
     */
    internal suspend fun synchronizeRows(conversationIDs: Collection<String>): List<String> =
        syncMutex.withLock {
            val session = currentSession() ?: throw CancellationException("No history session")
            clientManager.syncFriendAndConversationState()
            // Rechecked after each suspension, so results from an old login are never written.
            ensureSession(session)
            val before = relationRevision.get()
            val friends = awaitOpenIM<List<UserInfo>> {
                OpenIMClient.getInstance().friendshipManager.getFriendList(it)
            }
            ensureSession(session)
            synchronized(lock) {
                // A friend list fetched while a friend event arrived may predate that change, so
                // it is not stored; the boundary read below still runs.
                if (currentSession() == session && before == relationRevision.get()) {
                    // Existing state is kept only if it belongs to this session; otherwise a fresh
                    // state is started.
                    _state.value = (_state.value.takeIf { it.session == session }
                        ?: ConversationHistoryState(session = session))
                        .copy(friendIDsAfterSync = friends.mapNotNull { it.userID }.toSet(), synchronizationRevision = revision.incrementAndGet())
                }
            }
            readRows(conversationIDs)
        }

    private suspend fun readRows(conversationIDs: Collection<String>): List<String> {
        // Blank and duplicate IDs are dropped; if nothing remains, no session is required.
        val ids = conversationIDs.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty()) return emptyList()
        val session = currentSession() ?: throw CancellationException("No history session")
        synchronized(lock) {
            // A state left from another session is replaced before any rows are merged into it.
            if (_state.value.session != session) {
                _state.value = ConversationHistoryState(session = session)
            }
            referenced.addAll(ids)
        }
        val retry = mutableListOf<String>()
        // For example, 250 IDs make three calls of 100, 100 and 50; each chunk is committed on its
        // own, so earlier chunks stay stored if a later one throws.
        ids.chunked(100).forEach { chunk ->
            val rows = awaitOpenIM<List<ConversationInfo>> {
                OpenIMClient.getInstance().conversationManager.getMultipleConversation(it, chunk)
            }
            ensureSession(session)
            val byId = rows.associateBy { it.conversationID }
            synchronized(lock) {
                // A login change between ensureSession and the lock skips this write; the next
                // chunk's ensureSession then throws.
                if (currentSession() != session) return@synchronized
                val next = _state.value.minSeqByConversation.toMutableMap()
                // Boundaries only grow: a stored 40 stays 40 when 25 arrives and becomes 60 when
                // 60 arrives; negative minSeq counts as 0, and IDs without a row keep their entry.
                chunk.forEach { id ->
                    byId[id]?.let { next[id] = max(next[id] ?: 0L, it.minSeq.coerceAtLeast(0L)) }
                }
                _state.value = _state.value.copy(session = session, minSeqByConversation = next)
            }
            // IDs without a row are collected for the caller to report.
            retry += chunk.filter { byId[it] == null }
        }
        return retry
    }

    /**
     * Queues IDs for the refresh loop and wakes it without suspending.
     */
    private fun requestRefresh(ids: Collection<String>) {
        if (ids.isEmpty()) return
        pendingRefresh.addAll(ids)
        refreshRequests.trySend(Unit)
    }

    /**
     * Peer missing from friends with a positive boundary marks the conversation removed; peer
     * still a friend clears the mark.
     */
    internal suspend fun confirmPrivateRemoval(conversationID: String, candidate: RemovalCandidate) {
        val session = candidate.session
        val peer = watched[conversationID] ?: return
        // A candidate replaced by a later event is ignored without fetching friends.
        if (removalCandidates[conversationID] != candidate) return
        val friends = awaitOpenIM<List<UserInfo>> {
            OpenIMClient.getInstance().friendshipManager.getFriendList(it)
        }
        ensureSession(session)
        synchronized(lock) {
            // Checked again after the fetch, because a newer event or a login change may have
            // arrived during it.
            if (removalCandidates[conversationID] != candidate || currentSession() != session) return
            val current = _state.value
            val removed = friends.none { it.userID == peer }
            val updated = if (removed) {
                // An existing stamp is kept: if the entry already holds 7 and this candidate has
                // 12, it stays 7.
                if ((current.minSeqByConversation[conversationID] ?: 0L) > 0L) {
                    current.removedPrivateConversations +
                        (conversationID to (current.removedPrivateConversations[conversationID] ?: candidate.revision))
                } else {
                    current.removedPrivateConversations - conversationID
                }
            } else {
                current.removedPrivateConversations - conversationID
            }
            // The candidate is dropped once decided; a removed peer with no boundary keeps it
            // open, so a later sync can retry.
            if (!removed || conversationID in updated) {
                // Removes only if the map still holds this exact candidate, not one stored since
                // the check.
                removalCandidates.remove(conversationID, candidate)
            }
            _state.value = current.copy(removedPrivateConversations = updated)
        }
    }

    /**
     * Throws CancellationException both when this coroutine is cancelled and when the login
     * session changed.
     */
    internal suspend fun ensureSession(session: ConversationHistorySession) {
        currentCoroutineContext().ensureActive()
        if (currentSession() != session) throw CancellationException("History session replaced")
    }

    /**
     * Cancellation propagates; every other failure is logged and swallowed, so an event handler
     * never crashes its scope.
     */
    private suspend fun guardEvent(block: suspend () -> Unit) {
        try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Timber.w(error, "History boundary read remains unconfirmed")
        }
    }

    /**
     * Changed and New only queue boundary reads; Deleted and SyncFinished launch a full sync, and
     * Deleted also registers candidates.
     */
    internal fun onConversationEvent(event: OpenIMEvent.Conversation) {
        val ids = when (event) {
            is OpenIMEvent.Conversation.Changed -> event.conversations.orEmpty().mapNotNull { it.conversationID }
            is OpenIMEvent.Conversation.New -> event.conversations.orEmpty().mapNotNull { it.conversationID }
            is OpenIMEvent.Conversation.Deleted -> event.conversationIDs
            is OpenIMEvent.Conversation.SyncFinished -> referenced.toList()
            else -> return
        }
        if (event is OpenIMEvent.Conversation.Changed || event is OpenIMEvent.Conversation.New) {
            if (currentSession() != null) requestRefresh(ids)
            return
        }
        val session = currentSession() ?: return
        // Candidates are stored synchronously, before the launch, and each deleted ID gets its own
        // revision; for example, two IDs get consecutive stamps.
        val candidates = if (event is OpenIMEvent.Conversation.Deleted) synchronized(lock) {
            ids.associateWith { RemovalCandidate(session, revision.incrementAndGet()) }
                .also(removalCandidates::putAll)
        } else emptyMap()
        scope.launch {
            guardEvent {
                ensureSession(session)
                synchronizeRows(ids)
                if (event is OpenIMEvent.Conversation.Deleted) {
                    candidates.forEach { (id, candidate) -> confirmPrivateRemoval(id, candidate) }
                }
            }
        }
    }

    /**
     * Events without user info are ignored.
     */
    internal fun onFriendEvent(event: OpenIMEvent.Friend) {
        val info = when (event) {
            is OpenIMEvent.Friend.Added -> event.info
            is OpenIMEvent.Friend.Deleted -> event.info
            else -> return
        } ?: return
        val session = currentSession() ?: return
        // The affected IDs are every watched conversation with this peer plus the ID the SDK
        // returns for the user with session type 1, with surrounding quotes stripped; distinct
        // removes the overlap.
        val ids = (watched.filterValues { it == info.userID }.keys +
            listOfNotNull(
                info.userID?.takeIf { it.isNotBlank() }?.let {
                    OpenIMClient.getInstance().conversationManager
                        .getConversationIDBySessionType(it, 1)
                        ?.removeSurrounding("\"")
                },
            )).distinct()
        val candidates = synchronized(lock) {
            // Bumped for both added and deleted friends, so any friend list fetched concurrently
            // is discarded.
            relationRevision.incrementAndGet()
            if (event is OpenIMEvent.Friend.Deleted) {
                ids.associateWith { RemovalCandidate(session, revision.incrementAndGet()) }
                    .also(removalCandidates::putAll)
            } else {
                // Adding a friend cancels open candidates and clears removed marks for the current
                // session at once.
                ids.forEach(removalCandidates::remove)
                if (_state.value.session == session) {
                    _state.value = _state.value.copy(
                        removedPrivateConversations = _state.value.removedPrivateConversations - ids.toSet(),
                    )
                }
                emptyMap()
            }
        }
        // Runs after the lock is released; a deletion is confirmed only after the sync succeeds.
        scope.launch {
            guardEvent {
                ensureSession(session)
                synchronizeRows(ids)
                if (event is OpenIMEvent.Friend.Deleted) {
                    candidates.forEach { (id, candidate) -> confirmPrivateRemoval(id, candidate) }
                }
            }
        }
    }
}
