/*
 * Keeps the signed-in user's friend list and friend presence in state flows fed by the OpenIM SDK.
 * Presence subscriptions are counted per holder and applied in order by one worker coroutine that
 * reads an unlimited channel. Presence refresh requests collect in a pending set under
 * presenceLock; a conflated channel wakes a second worker, which waits the coalesce window and
 * fetches the whole batch. Collectors started in init refresh the friend list on blacklist,
 * friend-application and reconnect events, and schedule presence refreshes on status-version bumps
 * or identity changes. The presenceGeneration and presenceSession counters are bumped under
 * presenceLock, and in-flight fetches compare them to discard stale results.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.FriendRequestAuthorization
import com.meldatra.core.entity.kotlin.FriendRequestSource
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.FriendOnlineState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.FriendMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.UserInfo
import io.openim.android.sdk.models.UserStatusInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber
import kotlin.coroutines.coroutineContext

/**
 * IMFriendRepository - 基于 OpenIM SDK 的好友服务实现
 *
 * 在线状态订阅按 holder 登记持有者，由串行 worker 统一向 SDK 订阅/退订；
 * 在线状态补拉请求在合并窗口内去重后批量执行.
 */
class IMFriendRepository internal constructor(
    internal val eventHub: OpenIMEventHub = OpenIMEventHub,
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    internal val historyRepository: IConversationHistoryRepository? = null,
    private val selfIdentity: Flow<Any?>? = null,
    private val isSessionActive: () -> Boolean = ::sdkLoggedIn,
) : IFriendRepository {
    companion object {
        /**
         * Maximum ids per getUserStatus call in fetchUsersLastOnline; for example, 250 ids go out
         * as calls of 100, 100 and 50.
         */
        private const val CHUNK_SIZE = 100
        /** 在线状态刷新合并窗口（ms）. */
        const val PRESENCE_REFRESH_COALESCE_MS = 500L
        /** 远端好友关系变更 refresh 的合并窗口（ms）. */
        private const val REMOTE_CHANGE_COALESCE_MS = 300L
        internal val KNOWN_CATEGORIES = 0..5

        /**
         * Default for isSessionActive; any exception thrown while reading the client manager
         * counts as not logged in.
         */
        internal fun sdkLoggedIn(): Boolean {
            return runCatching { VChatCore.openIMClientManager.isLoggedIn }.getOrDefault(false)
        }
    }

    /**
     * Bumped under presenceLock by revokeExactPresence and onLogout; fetchUsersLastOnline captures
     * it before fetching and drops chunk results if it has changed.
     */
    internal var presenceGeneration: Long = 0
    /**
     * Bumped only by onLogout; refreshFromSdk and fetchUsersLastOnline both compare it so that
     * data fetched across a logout is discarded.
     */
    internal var presenceSession: Long = 0
    /**
     * Always replaced with a new map, never mutated, and written under presenceLock so collectors
     * see whole snapshots.
     */
    internal val _onlineStates = MutableStateFlow<Map<String, FriendOnlineState>>(emptyMap())
    // 每个 userId 记录其持有者（holder）集合；仅当最后一个持有者释放时才向 SDK 退订.
    /** owner-token 持有者索引（仅串行 worker 内访问）. */
    private val holdersByUser = mutableMapOf<String, MutableSet<String>>()
    /** 已向 SDK subscribeUsersStatus 成功注册的 userId. */
    private val sdkSubscribedUserIds = mutableSetOf<String>()
    /**
     * 当前仍被至少一个持有者持有的 userId 快照（工作者串行更新，跨线程读）。
     */
    @Volatile private var heldUserIds: List<String> = emptyList()
    /**
     * 订阅/取消变更串行队列：串行工作者令 [holdersByUser] 的判定与 SDK 实际调用按同一顺序执行。
     */
    internal val subscriptionOps =
        kotlinx.coroutines.channels.Channel<SubscriptionOp>(kotlinx.coroutines.channels.Channel.UNLIMITED)
    /**
     * Written by refreshFromSdk under presenceLock and emptied by onLogout.
     */
    private val _friends = MutableStateFlow<List<FriendEntity>>(emptyList())
    /**
     * Guards both counters, pendingPresenceRefresh and writes to _onlineStates and _friends made
     * by fetch paths.
     */
    internal val presenceLock = Any()
    /**
     * A set, so the same id requested by several sources is fetched once per batch; the presence
     * worker drains it whole.
     */
    private val pendingPresenceRefresh = mutableSetOf<String>()
    /**
     * Conflated, so many signals sent between two worker pulls collapse into one wake-up; the ids
     * themselves live in pendingPresenceRefresh.
     */
    private val presenceRefreshRequests =
        kotlinx.coroutines.channels.Channel<Unit>(kotlinx.coroutines.channels.Channel.CONFLATED)

    /**
     * Hold carries a deferred that the worker completes in its finally block, so the caller
     * resumes whether the op succeeded or threw.
     */
    sealed interface SubscriptionOp {
        class Hold(
            val holder: String,
            val userIDs: List<String>,
            val applied: kotlinx.coroutines.CompletableDeferred<Unit>,
        ) : SubscriptionOp
        class Release(val holder: String) : SubscriptionOp
        object Resubscribe : SubscriptionOp
        object Reset : SubscriptionOp
    }

    /**
     * The worker and collectors start at construction in repositoryScope; ops sent before the
     * worker reaches its loop wait in the unlimited channel.
     */
    init {
        runSubscriptionWorker()
        observeBlacklistChanges()
        observeUserStatusChanges()
        observeRemoteFriendshipChanges()
        runPresenceRefreshWorker()
        observeReconnect()
        observeSelfIdentity()
    }

    /**
     * Runs only on the subscription worker, so holdersByUser and sdkSubscribedUserIds are touched
     * by one coroutine at a time and need no lock.
     */
    private suspend fun applySubscriptionOp(op: SubscriptionOp) {
        when (op) {
            is SubscriptionOp.Hold -> {
                // A uid held by holders A and B stays registered until both have released it.
                for (uid in op.userIDs) {
                    holdersByUser.getOrPut(uid) { mutableSetOf() }.add(op.holder)
                }
                publishHeldUserIds()
                // Only ids not yet confirmed go to the SDK; if that call fails they stay
                // unconfirmed, and a later Hold or Resubscribe tries them again.
                val toSubscribe = op.userIDs.filter { it !in sdkSubscribedUserIds }
                sdkSubscribe(toSubscribe, reason = op.holder)
            }
            is SubscriptionOp.Release -> {
                // Release carries only the holder, so every user is scanned. Example: A holds u1
                // and u2, B holds u2; releasing A frees u1, while u2 stays held by B.
                val deallocated = mutableListOf<String>()
                val iterator = holdersByUser.iterator()
                while (iterator.hasNext()) {
                    val (uid, holders) = iterator.next()
                    if (holders.remove(op.holder) && holders.isEmpty()) {
                        iterator.remove()
                        deallocated.add(uid)
                    }
                }
                // A holder with no entries changes nothing, and the snapshot is not republished.
                if (deallocated.isEmpty()) return
                publishHeldUserIds()
                // remove returns true only for ids the SDK had confirmed, so ids whose subscribe
                // failed are not sent to unsubscribe.
                val toUnsubscribe = deallocated.filter { sdkSubscribedUserIds.remove(it) }
                sdkUnsubscribe(toUnsubscribe, reason = op.holder)
            }
            // After a reconnect the confirmed set is treated as lost and every held id is
            // subscribed again.
            SubscriptionOp.Resubscribe -> {
                sdkSubscribedUserIds.clear()
                sdkSubscribe(holdersByUser.keys.toList(), reason = "reconnect")
            }
            // Drops local bookkeeping only; no SDK unsubscribe call is made.
            SubscriptionOp.Reset -> {
                holdersByUser.clear()
                sdkSubscribedUserIds.clear()
                publishHeldUserIds()
            }
        }
    }

    /**
     * 黑名单变更监听：变更信号先合并，再触发一次好友列表刷新.
     */
    private fun observeBlacklistChanges() {
        // A conflated send never suspends, and together with debounce, a burst of blacklist events
        // within 300 ms yields one refresh.
        val triggers = kotlinx.coroutines.channels.Channel<Unit>(kotlinx.coroutines.channels.Channel.CONFLATED)
        repositoryScope.launch {
            eventHub.events.collect { event ->
                if (event is OpenIMEvent.Friend.Blacklist.Added || event is OpenIMEvent.Friend.Blacklist.Deleted) {
                    triggers.send(Unit)
                }
            }
        }
        repositoryScope.launch {
            triggers.consumeAsFlow()
                .debounce(REMOTE_CHANGE_COALESCE_MS)
                .collect {
                    Timber.d("IMFriendRepository: blacklist changed, refreshFromSdk")
                    refreshFromSdk(VChatCore.currentUserId())
                }
        }
    }

    /**
     * 连接恢复时重新订阅在线状态并刷新好友列表.
     */
    private fun observeReconnect() {
        // Resubscribe goes to the unlimited channel, so trySend is accepted; the refresh runs
        // inline, so later events wait in this collector until it finishes.
        repositoryScope.launch {
            eventHub.events.collect { event ->
                if (event == OpenIMEvent.Connection.Connected) {
                    subscriptionOps.trySend(SubscriptionOp.Resubscribe)
                    refreshFromSdk(VChatCore.currentUserId())
                }
            }
        }
    }

    /**
     * 监听好友申请相关变更，合并窗口内只保留最后一次触发后刷新.
     */
    private fun observeRemoteFriendshipChanges() {
        // collectLatest cancels a pending delay when a new application event arrives, so the
        // refresh runs 300 ms after the last event of a burst; an event arriving mid-refresh
        // cancels that refresh as well.
        repositoryScope.launch {
            eventHub.events
                .filter { it is OpenIMEvent.Friend.Application }
                .collectLatest {
                    kotlinx.coroutines.delay(REMOTE_CHANGE_COALESCE_MS)
                    refreshFromSdk(VChatCore.currentUserId())
                }
        }
    }

    /**
     * drop(1) skips the first emission, so only later identity changes revoke presence.
     */
    private fun observeSelfIdentity() {
        selfIdentity?.let { flow ->
            repositoryScope.launch {
                flow.drop(1).collect { revokeExactPresence() }
            }
        }
    }

    /**
     * 在线状态版本变更时，为当前持有的用户安排一次在线状态补拉.
     */
    private fun observeUserStatusChanges() {
        // Each version bump schedules every held id; the presence worker merges these into
        // batches.
        repositoryScope.launch {
            eventHub.userStatusVersion.collect {
                schedulePresenceRefresh(trackedUserIds())
            }
        }
    }

    /**
     * Builds a fresh list so that cross-thread readers of the volatile field see a complete copy.
     */
    private fun publishHeldUserIds() {
        heldUserIds = holdersByUser.keys.toList()
    }

    /**
     * When expectedSession is null the result is still dropped if the account, epoch, login state
     * or logout session changed during the fetch.
     */
    internal suspend fun refreshFromSdk(
        ownerId: Long,
        expectedSession: ConversationHistorySession? = null,
    ) {
        // If the login-state read throws, the refresh is logged and abandoned.
        val loggedIn = try {
            VChatCore.openIMClientManager.isLoggedIn
        } catch (e: Exception) {
            Timber.e(e, "IMFriendRepository: isLoggedIn check failed")
            return
        }
        if (!loggedIn) {
            Timber.d("IMFriendRepository: OpenIM not logged in, skip refresh")
            return
        }
        try {
            val manager = VChatCore.openIMClientManager
            val startUserID = manager.currentUserID
            // User id, epoch and presenceSession are captured before the fetch so the result can
            // be checked against them afterwards.
            val startEpoch = manager.sessionEpoch.value
            val startSession = synchronized(presenceLock) { presenceSession }
            val sdkFriends = awaitOpenIM<List<UserInfo>> { callback ->
                OpenIMClient.getInstance().friendshipManager.getFriendList(callback, true)
            }
            // 快照：若 await 返回前已换账号/会话/掉登，丢弃结果
            if (expectedSession != null &&
                (manager.currentUserID != expectedSession.ownerId ||
                    manager.sessionEpoch.value != expectedSession.epoch ||
                    !manager.isLoggedIn)
            ) {
                return
            }
            // Applies whether or not expectedSession was given: the list is dropped if the user,
            // the epoch or the login state changed since the start.
            if (manager.currentUserID != startUserID ||
                manager.sessionEpoch.value != startEpoch ||
                !manager.isLoggedIn
            ) {
                return
            }
            val currentUserID = manager.currentUserID
            // Users for which the mapper returns null are left out of the list.
            val mutualFriends =
                sdkFriends.mapNotNull { FriendMapper.toFriendEntity(it, currentUserID) }
            // The session check and the write share presenceLock, so a logout that bumped
            // presenceSession during the fetch causes this list to be discarded.
            synchronized(presenceLock) {
                if (presenceSession != startSession) return
                _friends.value = mutualFriends
            }
            Timber.d("IMFriendRepository: refreshed ${mutualFriends.size} friends")
        } catch (e: OpenIMException) {
            Timber.e(e, "IMFriendRepository: refreshFromSdk failed: code=${e.errCode}")
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled caller is not logged as an error and keeps
            // unwinding.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Timber.e(e, "IMFriendRepository: refreshFromSdk unexpected error")
        }
    }

    /**
     * 自身身份切换时撤销现有的在线快照，并重新拉取相关用户的在线状态.
     */
    internal fun revokeExactPresence() {
        // Keys are kept but each entry is set offline with time 0, so observers keep an entry;
        // bumping the generation makes in-flight fetches drop their results.
        val revoked: Set<String>
        synchronized(presenceLock) {
            presenceGeneration += 1
            val current = _onlineStates.value
            _onlineStates.value = current.mapValues { (_, state) ->
                state.copy(isOnline = false, lastOnlineTime = 0L)
            }
            revoked = current.keys
        }
        Timber.d("IMFriendRepository: self identity changed, revoked exact presence n=${revoked.size}")
        // Fetches the union of revoked and currently held ids; any overlap collapses in the
        // pending set.
        schedulePresenceRefresh(revoked + trackedUserIds())
    }

    private fun runPresenceRefreshWorker() {
        // Each wake-up waits 500 ms, then drains the pending set, so ids added during the wait
        // join the same batch; ids added after the drain send a new wake-up.
        repositoryScope.launch {
            for (request in presenceRefreshRequests) {
                delay(PRESENCE_REFRESH_COALESCE_MS)
                val batch = synchronized(presenceLock) {
                    pendingPresenceRefresh.toList().also { pendingPresenceRefresh.clear() }
                }
                // When the session is inactive, the drained ids are dropped and are not queued
                // again.
                if (batch.isEmpty() || !isSessionActive()) continue
                try {
                    fetchUsersLastOnline(batch)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // ensureActive rethrows only if this worker's own scope is cancelled;
                    // otherwise the cancellation counts as a failed batch and the loop continues.
                    ensureActive()
                } catch (e: Exception) {
                    Timber.w(e, "IMFriendRepository: presence refresh failed n=${batch.size}")
                }
            }
        }
    }

    /**
     * Processes ops one by one in send order; a failing op is logged and the loop goes on to the
     * next.
     */
    private fun runSubscriptionWorker() {
        repositoryScope.launch {
            for (op in subscriptionOps) {
                try {
                    applySubscriptionOp(op)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    ensureActive()
                } catch (e: Exception) {
                    Timber.w(e, "IMFriendRepository: online subscription op failed")
                } finally {
                    if (op is SubscriptionOp.Hold) {
                        op.applied.complete(Unit)
                    }
                }
            }
        }
    }

    /**
     * Ids are added before the signal, so the drain after the wake-up includes them.
     */
    internal fun schedulePresenceRefresh(userIDs: Collection<String>) {
        if (userIDs.isEmpty()) return
        synchronized(presenceLock) { pendingPresenceRefresh.addAll(userIDs) }
        presenceRefreshRequests.trySend(Unit)
    }

    /**
     * Ids are added to the confirmed set only after the SDK call succeeds; exceptions other than
     * OpenIMException reach the worker, which logs them.
     */
    private suspend fun sdkSubscribe(userIDs: List<String>, reason: String) {
        if (userIDs.isEmpty()) return
        try {
            awaitOpenIM<List<UserStatusInfo>> { callback ->
                OpenIMClient.getInstance().userInfoManager.subscribeUsersStatus(callback, userIDs)
            }
            sdkSubscribedUserIds.addAll(userIDs)
            Timber.d(
                "IMFriendRepository: online subscribe n=${userIDs.size} by=$reason" +
                    " held=${holdersByUser.size} subscribed=${sdkSubscribedUserIds.size}",
            )
        } catch (e: OpenIMException) {
            Timber.w("IMFriendRepository: online subscribe failed by=$reason code=${e.errCode} msg=${e.errMsg}")
        }
    }

    /**
     * Callers have already removed these ids from the confirmed set, so a failed unsubscribe is
     * logged and not retried.
     */
    private suspend fun sdkUnsubscribe(userIDs: List<String>, reason: String) {
        if (userIDs.isEmpty()) return
        try {
            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().userInfoManager.unsubscribeUsersStatus(callback, userIDs)
            }
            Timber.d(
                "IMFriendRepository: online unsubscribe n=${userIDs.size} by=$reason" +
                    " held=${holdersByUser.size} subscribed=${sdkSubscribedUserIds.size}",
            )
        } catch (e: OpenIMException) {
            Timber.w("IMFriendRepository: online unsubscribe failed by=$reason code=${e.errCode} msg=${e.errMsg}")
        }
    }

    internal fun trackedUserIds(): List<String> = heldUserIds

    /**
     * A non-positive user id gives a one-shot empty flow instead of the shared state.
     */
    override fun getFriendList(forceRefresh: Boolean): Flow<List<FriendEntity>> {
        val ownerId = VChatCore.currentUserId()
        if (ownerId <= 0L) {
            Timber.w("IMFriendRepository: getFriendList called but userId <= 0")
            return flow { emit(emptyList()) }
        }
        return getFriendList(ownerId, forceRefresh)
    }

    /**
     * Fetches the full friend list on each call and filters it locally: a case-insensitive
     * nickname substring, so "an" matches "Dan", or an exact userID match.
     */
    override fun searchFriends(ownerId: Long, keyword: String): Flow<List<FriendEntity>> =
        flow {
            val mapped = try {
                val currentUserID = VChatCore.openIMClientManager.currentUserID
                val results = awaitOpenIM<List<UserInfo>> { callback ->
                    OpenIMClient.getInstance().friendshipManager.getFriendList(callback, true)
                }
                results
                    .filter { it.nickname?.contains(keyword, ignoreCase = true) == true || it.userID == keyword }
                    .mapNotNull { FriendMapper.toFriendEntity(it, currentUserID) }
            } catch (e: Exception) {
                // Cancellation propagates; any other failure emits an empty list.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "IMFriendRepository: searchFriends failed")
                emptyList()
            }
            emit(mapped)
        }.flowOn(Dispatchers.IO)

    /**
     * The refresh runs in the background and the state flow is returned at once, so its first
     * value may be the old or empty list; an empty list triggers a refresh on each call.
     */
    override fun getFriendList(ownerId: Long, forceRefresh: Boolean): Flow<List<FriendEntity>> {
        if (forceRefresh || _friends.value.isEmpty()) {
            repositoryScope.launch { refreshFromSdk(ownerId) }
        }
        return _friends.asStateFlow()
    }

    /**
     * Users missing from the map appear as a default state object built here.
     */
    override fun getFriendOnlineState(
        ownerId: Long,
        friendUserID: String,
    ): Flow<FriendOnlineState> =
        _onlineStates
            .map { states -> states[friendUserID] ?: FriendOnlineState(friendUserID, false, 0L, 0) }
            .flowOn(Dispatchers.IO)

    override fun getAllFriendOnlineStatusMap(ownerId: Long): Flow<Map<String, FriendOnlineState>> =
        _onlineStates.asStateFlow()

    /**
     * Blank and duplicate ids are removed first; the call suspends until the worker has handled
     * the Hold, including when the SDK call fails.
     */
    override suspend fun subscribeFriendsOnlineStatus(holder: String, userIDs: List<String>) {
        val validUserIds = userIDs.filter { it.isNotBlank() }.distinct()
        if (validUserIds.isEmpty()) return
        coroutineContext.ensureActive()

        // 登记到该 holder 名下，等待串行 worker 处理完成
        val applied = kotlinx.coroutines.CompletableDeferred<Unit>()
        subscriptionOps.trySend(SubscriptionOp.Hold(holder, validUserIds, applied))
        applied.await()
    }

    /**
     * 按持有者释放订阅；仅当某 userId 的最后一个持有者释放时才向 SDK 退订，
     * 未登记的 holder 释放不产生任何变更.
     */
    override fun releaseFriendsOnlineStatus(holder: String) {
        // Ops share one FIFO channel, so a Release sent after a Hold from the same holder is
        // applied after it.
        subscriptionOps.trySend(SubscriptionOp.Release(holder))
    }

    /**
     * Delegates with an empty virtualId, which then goes through the same source validation.
     */
    override suspend fun addFriend(
        friendUserId: Long,
        reqMessage: String,
        sourceGroupID: String,
    ) = addFriend(friendUserId, reqMessage, sourceGroupID, "")

    override suspend fun addAuthorizedFriend(
        friendUserId: Long,
        reqMessage: String,
        authorization: FriendRequestAuthorization,
    ) {
        // Legacy authorizations go through the source-based path; token authorizations send the
        // token as JSON in the extra field.
        when (authorization) {
            is FriendRequestAuthorization.Legacy ->
                addFriend(
                    friendUserId = friendUserId,
                    reqMessage = reqMessage,
                    sourceGroupID = authorization.source.sourceGroupID,
                    virtualId = authorization.source.virtualId,
                )

            is FriendRequestAuthorization.Token ->
                withContext(Dispatchers.IO) {
                    try {
                        awaitOpenIM<String> { callback ->
                            OpenIMClient.getInstance().friendshipManager.addFriend(
                                callback,
                                friendUserId.toString(),
                                reqMessage,
                                JSONObject().put("token", authorization.value).toString(),
                            )
                        }
                        refreshFromSdk(VChatCore.currentUserId())
                    } catch (e: OpenIMException) {
                        // The SDK error code is kept but the message is replaced with an empty
                        // one.
                        throw OpenIMException(e.errCode, "")
                    }
                }
        }
    }

    override suspend fun addFriend(
        friendUserId: Long,
        reqMessage: String,
        sourceGroupID: String,
        virtualId: String,
    ) {
        // The source pair is checked before any SDK call; an invalid pair becomes an
        // OpenIMException with code 20741.
        try {
            FriendRequestSource.of(sourceGroupID, virtualId)
        } catch (_: IllegalArgumentException) {
            // 来源参数非法
            throw OpenIMException(20741, "")
        }
        withContext(Dispatchers.IO) {
            // Both source fields go into the request's extra JSON string.
            val ex = JSONObject()
                .put("sourceGroupID", sourceGroupID)
                .put("virtualId", virtualId)
                .toString()
            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().friendshipManager.addFriend(
                    callback,
                    friendUserId.toString(),
                    reqMessage,
                    ex,
                )
            }
            refreshFromSdk(VChatCore.currentUserId())
        }
    }

    /**
     * The list is refreshed only after the SDK call succeeds; an SDK exception propagates and no
     * refresh runs.
     */
    override suspend fun deleteFriend(friendUserId: Long) =
        withContext(Dispatchers.IO) {
            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().friendshipManager.deleteFriend(callback, friendUserId.toString())
            }
            refreshFromSdk(VChatCore.currentUserId())
        }

    override suspend fun updateFriendRemark(friendUserId: Long, remark: String) {
        withContext(Dispatchers.IO) {
            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().friendshipManager.setFriendRemark(
                    callback,
                    friendUserId.toString(),
                    remark,
                )
            }
            refreshFromSdk(VChatCore.currentUserId())
        }
    }

    /**
     * Both counters are captured once for all chunks, and each chunk is merged as it arrives, so
     * chunks merged before a later failure remain.
     */
    override suspend fun fetchUsersLastOnline(userIDs: List<String>) =
        withContext(Dispatchers.IO) {
            val (generation, session) = synchronized(presenceLock) { presenceGeneration to presenceSession }
            for (chunk in userIDs.chunked(CHUNK_SIZE)) {
                val statuses = awaitOpenIM<List<UserStatusInfo>> { callback ->
                    OpenIMClient.getInstance().userInfoManager.getUserStatus(callback, chunk)
                }
                synchronized(presenceLock) {
                    // 期间发生登出或身份切换则丢弃陈旧结果
                    if (presenceGeneration != generation || presenceSession != session) return@withContext
                    _onlineStates.value = _onlineStates.value + statuses.mapNotNull { status ->
                        val userID = status.userID ?: return@mapNotNull null
                        // Ids absent from the response keep their previous state; statuses with a
                        // null userID are dropped.
                        userID to FriendOnlineState(userID, status.status == 1, 0L, 0)
                    }
                }
            }
        }

    override suspend fun getAllFriendIds(ownerId: Long) =
        withContext(Dispatchers.IO) {
            awaitOpenIM<List<UserInfo>> { callback ->
                OpenIMClient.getInstance().friendshipManager.getFriendList(callback, true)
            }.mapNotNull { it.userID }
        }

    /**
     * A null nickname becomes an empty string; if a userID repeats, toMap keeps the last entry.
     */
    override suspend fun getUserNicknames(userIDs: List<String>) =
        withContext(Dispatchers.IO) {
            awaitOpenIM<List<UserInfo>> { callback ->
                OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, userIDs)
            }.mapNotNull { info -> info.userID?.let { it to info.nickname.orEmpty() } }.toMap()
        }

    override suspend fun getUserProfileInfo(userId: Long) =
        withContext(Dispatchers.IO) { fetchUserProfileInfo(userId) }

    /**
     * Bumping both counters makes in-flight friend and presence fetches drop their results once
     * they complete.
     */
    override suspend fun onLogout() {
        synchronized(presenceLock) {
            presenceGeneration += 1
            presenceSession += 1
            pendingPresenceRefresh.clear()
            _onlineStates.value = emptyMap()
        }
        _friends.value = emptyList()
        // Cleared right away so presence refreshes stop targeting old ids before the worker
        // reaches Reset.
        heldUserIds = emptyList()
        // Reset is queued behind any pending ops; it clears bookkeeping without unsubscribing
        // through the SDK.
        subscriptionOps.trySend(SubscriptionOp.Reset)
        Timber.d("IMFriendRepository: onLogout - cleared online state, friends, subscriptions")
    }
}
