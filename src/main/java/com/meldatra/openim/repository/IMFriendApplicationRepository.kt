/*
 * Keeps the signed-in user's friend applications, both received and sent, in one in-memory
 * StateFlow. refresh() fills it from the SDK lists, and friend-application events from
 * OpenIMEventHub patch it. Events pass through a bounded channel to a single consumer. That
 * consumer and refresh() both hold applyLock, so a full reload and an event patch never
 * interleave. The observe methods derive filtered lists and counts from the same StateFlow, using
 * the current owner id. Read flags exist only locally: a refresh keeps them by applicationId, and
 * logout drops them.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.FriendApplicationCacheEntity
import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import com.meldatra.openim.mapper.FriendMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.FriendApplicationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Once 64 events are waiting unconsumed, trySend fails and the new event is dropped.
 */
private const val APPLICATION_QUEUE_CAPACITY = 64

/**
 * Label reported to OpenIMEventHub.onDropped when the queue is full.
 */
private const val DROP_APPLICATION_QUEUE = "FriendApplicationQueue"

/**
 * OpenIM-backed [IFriendApplicationRepository]: the friend requests the signed-in user received
 * and sent, read from the SDK and kept current from its friend-application events. Read marks are
 * local; a pending received request counts as unread until it is marked read.
 */
class IMFriendApplicationRepository : IFriendApplicationRepository {

    /**
     * With SupervisorJob, a failure in one of the two launched coroutines does not cancel the
     * other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val applications = MutableStateFlow<List<FriendApplicationCacheEntity>>(emptyList())
    private val queue = Channel<OpenIMEvent.Friend.Application>(APPLICATION_QUEUE_CAPACITY)
    private val applyLock = Mutex()

    init {
        scope.launch {
            OpenIMEventHub.events.on<OpenIMEvent.Friend.Application>().collect { event ->
                // A full queue drops the event; the next refresh reads the list again.
                if (queue.trySend(event).isFailure) OpenIMEventHub.onDropped(DROP_APPLICATION_QUEUE)
            }
        }
        scope.launch {
            // Only this one coroutine applies events, so they are applied in the order they were
            // queued.
            for (event in queue) applyLock.withLock { apply(event) }
        }
    }

    /**
     * Null when the current user id does not parse as a Long, for example when it is empty.
     */
    private fun ownerId(): Long? = VChatCore.openIMClientManager.getCurrentUserID().toLongOrNull()

    /**
     * Returns a predicate; with a null owner it matches no row.
     */
    private fun received(owner: Long?) = { entity: FriendApplicationCacheEntity ->
        owner != null && entity.isReceivedByMe(owner)
    }

    override fun observeApplications(): Flow<List<FriendApplicationCacheEntity>> = applications.asStateFlow()

    /**
     * Unlike the counts below, this keeps pending requests the user sent as well as received ones.
     */
    override fun observePendingApplications(): Flow<List<FriendApplicationCacheEntity>> =
        applications.map { rows -> rows.filter { it.isPending } }

    /**
     * ownerId() is called for each row on each emission, so the filter always uses the current
     * user.
     */
    override fun observeUnreadPendingApplications(): Flow<List<FriendApplicationCacheEntity>> =
        applications.map { rows -> rows.filter { it.isUnread && received(ownerId())(it) } }

    /**
     * distinctUntilChanged stops re-emission when only other fields change, such as a read toggle,
     * because the count stays the same.
     */
    override fun observePendingCount(): Flow<Int> =
        applications.map { rows -> rows.count { it.isPending && received(ownerId())(it) } }.distinctUntilChanged()

    override fun observeUnreadCount(): Flow<Int> =
        applications.map { rows -> rows.count { it.isUnread && received(ownerId())(it) } }.distinctUntilChanged()

    /**
     * Loads only when forced or when nothing is cached. The refresh Result is not checked, so
     * after a failed load the cached list is still emitted. emitAll on the StateFlow never
     * completes.
     */
    override fun getApplications(forceRefresh: Boolean): Flow<List<FriendApplicationCacheEntity>> = flow {
        if (forceRefresh || applications.value.isEmpty()) refresh()
        emitAll(applications)
    }

    override suspend fun refresh(): Result<Unit> = runCatching { applyLock.withLock {
        // With no signed-in owner, this returns success and leaves the list unchanged.
        val owner = ownerId() ?: return@runCatching
        val received = awaitOpenIM<List<FriendApplicationInfo>> { callback ->
            OpenIMClient.getInstance().friendshipManager.getFriendApplicationListAsRecipient(callback)
        }
        val sent = awaitOpenIM<List<FriendApplicationInfo>> { callback ->
            OpenIMClient.getInstance().friendshipManager.getFriendApplicationListAsApplicant(callback)
        }
        // If the user changed during the two SDK calls, the fetched lists belong to the old user
        // and are discarded.
        if (owner != ownerId()) return@runCatching
        val readBefore = applications.value.associate { it.applicationId to it.read }
        // Received rows come before sent ones, so distinctBy keeps the received copy when both
        // lists hold the same id. Entries the mapper rejects are dropped.
        applications.value = (received + sent)
            .mapNotNull { FriendMapper.toApplicationEntity(it, owner) }
            .distinctBy { it.applicationId }
            .map { entity ->
                // A request read before stays read; a new pending one arrives unread.
                val read = readBefore[entity.applicationId] ?: (!entity.isPending || !entity.isReceivedByMe(owner))
                // For example, a new pending request received by the owner gets read=false, while
                // a new sent request gets read=true.
                entity.copy(read = read)
            }
            .sortedByDescending { it.createTime?.toLongOrNull() ?: 0L }
    } }

    /**
     * Called only from the queue consumer, while it holds applyLock.
     */
    private fun apply(event: OpenIMEvent.Friend.Application) {
        val owner = ownerId() ?: return
        val info = when (event) {
            is OpenIMEvent.Friend.Application.Added -> event.info
            is OpenIMEvent.Friend.Application.Accepted -> event.info
            is OpenIMEvent.Friend.Application.Rejected -> event.info
            is OpenIMEvent.Friend.Application.Deleted -> event.info
        } ?: return
        val entity = FriendMapper.toApplicationEntity(info, owner) ?: return
        // Any row with the same id is removed first, so an event never duplicates a row.
        applications.update { rows ->
            val rest = rows.filterNot { it.applicationId == entity.applicationId }
            when (event) {
                is OpenIMEvent.Friend.Application.Deleted -> rest
                is OpenIMEvent.Friend.Application.Added ->
                    listOf(entity.copy(read = !entity.isReceivedByMe(owner))) + rest
                else -> listOf(entity) + rest
            }
        }
    }

    /**
     * Does nothing when no row has the id.
     */
    private fun setRead(applicationId: Long, read: Boolean) {
        applications.update { rows -> rows.map { if (it.applicationId == applicationId) it.copy(read = read) else it } }
    }

    override suspend fun markAsRead(applicationId: Long): Result<Unit> = runCatching { setRead(applicationId, true) }

    override suspend fun markAsUnread(applicationId: Long): Result<Unit> = runCatching { setRead(applicationId, false) }

    override suspend fun markAllPendingAsRead(): Result<Unit> = runCatching {
        // Sent pending requests are marked read too.
        applications.update { rows -> rows.map { if (it.isPending) it.copy(read = true) else it } }
    }

    /**
     * Answers a received request: 1 accepts it, 2 refuses it. Other statuses only change the
     * local row.
     */
    override suspend fun updateStatus(applicationId: Long, status: Int): Result<Unit> = runCatching {
        // An unknown id throws, and the caller gets a failed Result.
        val entity = applications.value.firstOrNull { it.applicationId == applicationId }
            ?: throw IllegalArgumentException("unknown friend application $applicationId")
        val applicant = entity.userID.toString()
        // If the SDK call throws, the local row below is never updated. Statuses other than 1 and
        // 2 make no SDK call.
        when (status) {
            1 -> awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().friendshipManager.acceptFriendApplication(callback, applicant, "")
            }
            2 -> awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().friendshipManager.refuseFriendApplication(callback, applicant, "")
            }
        }
        applications.update { rows -> rows.map { if (it.applicationId == applicationId) it.copy(status = status) else it } }
    }

    override suspend fun deleteApplication(applicationId: Long): Result<Unit> = runCatching {
        // Removes the row only locally; a later refresh brings it back if the SDK still lists it.
        applications.update { rows -> rows.filterNot { it.applicationId == applicationId } }
    }

    /**
     * first() returns at once, because the flow is mapped from a StateFlow that always holds a
     * value.
     */
    override suspend fun getPendingCount(): Int = observePendingCount().first()

    override suspend fun getUnreadCount(): Int = observeUnreadCount().first()

    override suspend fun onLogout() {
        // Read marks are lost too, because the next refresh finds no earlier read flags. The event
        // coroutines keep running.
        applications.value = emptyList()
    }
}
