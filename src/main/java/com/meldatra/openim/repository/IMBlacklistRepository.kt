/*
 * Keeps an in-memory copy of the signed-in user's OpenIM blacklist and serves it as flows and
 * suspend queries. The only state is one MutableStateFlow, which three paths change. Two event-hub
 * collectors, started at construction, upsert or remove single entries. Full SDK fetches through
 * fetchFromSdk replace the whole list in getBlacklist, refresh and addToBlacklist, and
 * removeFromBlacklistByUserId filters the list locally after the SDK succeeds. Membership and
 * count queries read memory only, so they reflect the last fetch or event, and onLogout empties
 * the list.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.BlacklistCacheEntity
import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.FriendMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.BlacklistInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * OpenIM SDK 黑名单仓库实现（纯 IM，零 VChat API）。
 *
 * # 核心设计
 *
 * 实现 [IBlacklistRepository] 接口，OpenIM SDK BlacklistInfo → Entity 手动转换（FriendMapper）。
 *
 * # 内存缓存
 *
 * OpenIM 黑名单无持久化缓存表，使用 StateFlow 内存态：
 * - 由事件流（OpenIMEventHub）驱动增删
 * - [getBlacklist] / [refresh] 从 SDK 全量拉取
 *
 * # 事件流（OpenIMEventHub）
 *
 * - [OpenIMEvent.Friend.Blacklist.Added]   → 增量添加到内存 StateFlow
 * - [OpenIMEvent.Friend.Blacklist.Deleted] → 从内存 StateFlow 删除
 *
 * # 线程模型
 *
 * - suspend write/refresh 方法在 [Dispatchers.IO]
 * - [getBlacklist] / [observeBlacklistCount] Flow 在 [Dispatchers.IO]
 */
class IMBlacklistRepository(
    private val eventHub: OpenIMEventHub = OpenIMEventHub,
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : IBlacklistRepository {

    // ─── Internal State ─────────────────────────────────────────────────────

    private val _blacklist = MutableStateFlow<List<BlacklistCacheEntity>>(emptyList())

    // ─── Init ─────────────────────────────────────────────────────────────────

    init {
        // Collectors start during construction, so events are tracked before any fetch. Because
        // repositoryScope uses a SupervisorJob, one collector failing does not cancel the other or
        // the scope.
        observeBlacklistEvents()
    }

    // ─── Event Observers ────────────────────────────────────────────────────

    /**
     * 观察黑名单增删事件。
     *
     * - [OpenIMEvent.Friend.Blacklist.Added]   → 增量添加到内存 StateFlow
     * - [OpenIMEvent.Friend.Blacklist.Deleted] → 从内存 StateFlow 删除
     */
    private fun observeBlacklistEvents() {
        repositoryScope.launch {
            eventHub.events.collect { event ->
                if (event is OpenIMEvent.Friend.Blacklist.Added) {
                    val info = event.info ?: return@collect
                    Timber.d(
                        "IMBlacklistRepository: Blacklist.Added raw — userID=${info.userID}, " +
                            "nickname=${info.nickname}, faceURL=${info.faceURL}, " +
                            "createTime=${info.createTime}, addSource=${info.addSource}, " +
                            "operatorUserID=${info.operatorUserID}, ex=${info.ex}"
                    )
                    // The owner id is read at event time. A non-positive id means nobody is logged
                    // in, so the event is dropped instead of being stored under an invalid owner.
                    val myId = VChatCore.getUserIdAsLong()
                    if (myId <= 0) return@collect
                    // If the mapper returns null, the info cannot become an entity and the event
                    // leaves the list unchanged.
                    val entity = FriendMapper.toBlacklistEntity(info, myId) ?: return@collect
                    // Incremental add to in-memory StateFlow
                    _blacklist.update { list ->
                        val current = list.toMutableList()
                        // This is an upsert keyed on blackUserId. If user 42 already sits at index
                        // 3, that slot is replaced and order is kept; otherwise the entity is
                        // appended. A repeated Added event never yields two rows for one user.
                        val idx = current.indexOfFirst { it.blackUserId == entity.blackUserId }
                        if (idx >= 0) {
                            current[idx] = entity
                        } else {
                            current.add(entity)
                        }
                        current
                    }
                    Timber.d("IMBlacklistRepository: blacklist added userId=${info.userID}")
                }
            }
        }
        repositoryScope.launch {
            eventHub.events.collect { event ->
                if (event is OpenIMEvent.Friend.Blacklist.Deleted) {
                    val info = event.info ?: return@collect
                    Timber.d(
                        "IMBlacklistRepository: Blacklist.Deleted raw — userID=${info.userID}, " +
                            "nickname=${info.nickname}, faceURL=${info.faceURL}, " +
                            "createTime=${info.createTime}, addSource=${info.addSource}, " +
                            "operatorUserID=${info.operatorUserID}, ex=${info.ex}"
                    )
                    // Deletions match by numeric id. A missing or non-numeric userID, such as
                    // "abc", is ignored and the list stays unchanged.
                    val userId = info.userID?.toLongOrNull() ?: return@collect
                    // Incremental delete from in-memory StateFlow
                    _blacklist.update { list -> list.filter { it.blackUserId != userId } }
                    Timber.d("IMBlacklistRepository: blacklist deleted userId=${info.userID}")
                }
            }
        }
    }

    // ─── SDK Fetch ──────────────────────────────────────────────────────────

    /**
     * 从 SDK 拉取黑名单全量列表（Mapper 转换）。
     *
     * @param ownerId 当前登录用户 ID
     * @return 转换后的 cache entity 列表；未登录或失败时为 null
     */
    private suspend fun fetchFromSdk(ownerId: Long): List<BlacklistCacheEntity>? {
        try {
            // Any exception from the login check is treated like being logged out: the method
            // returns null without logging.
            if (!VChatCore.openIMClientManager.isLoggedIn()) {
                Timber.d("IMBlacklistRepository: OpenIM not logged in, skip fetchFromSdk")
                return null
            }
        } catch (e: Exception) {
            return null
        }
        return try {
            // awaitOpenIM suspends until the SDK callback fires. SDK failures arrive as
            // OpenIMException and are handled below.
            val sdkList = awaitOpenIM<List<BlacklistInfo>> { callback ->
                OpenIMClient.getInstance().friendshipManager.getBlacklist(callback)
            }
            // A list fetched for an account that has since logged out is discarded.
            if (VChatCore.getUserIdAsLong() != ownerId) return null
            sdkList.forEach { info ->
                Timber.d(
                    "IMBlacklistRepository: fetchFromSdk raw BlacklistInfo — userID=${info.userID}, " +
                        "nickname=${info.nickname}, faceURL=${info.faceURL}, " +
                        "createTime=${info.createTime}, addSource=${info.addSource}, " +
                        "operatorUserID=${info.operatorUserID}, ex=${info.ex}"
                )
            }
            // Entries the mapper rejects are dropped, so the result can be shorter than the SDK
            // list. An empty SDK list gives an empty, non-null result, which callers treat as a
            // successful fetch.
            val entities = sdkList.mapNotNull { FriendMapper.toBlacklistEntity(it, ownerId) }
            Timber.d("IMBlacklistRepository: fetchFromSdk ownerId=$ownerId, size=${entities.size}")
            entities
        } catch (e: OpenIMException) {
            Timber.e(e, "IMBlacklistRepository: fetchFromSdk failed: code=${e.errCode}")
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "IMBlacklistRepository: fetchFromSdk unexpected error")
            null
        }
    }

    // ─── Public Repo implementation ─────────────────────────────────────────

    override fun getBlacklist(forceRefresh: Boolean): Flow<List<BlacklistCacheEntity>> = flow {
        // Each collection emits at most two lists: the cached one, when allowed, and then the
        // freshly fetched one.
        val userId = VChatCore.getUserIdAsLong()
        if (userId <= 0) {
            Timber.w("IMBlacklistRepository: getBlacklist called but userId <= 0")
            emit(emptyList())
            return@flow
        }

        // 内存缓存优先
        if (!forceRefresh && _blacklist.value.isNotEmpty()) {
            emit(_blacklist.value)
        }

        val fresh = try {
            fetchFromSdk(userId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "IMBlacklistRepository: getBlacklist fetch failed")
            null
        }
        if (fresh != null) {
            // A successful fetch replaces memory as a whole, and this also pushes the new list to
            // observeBlacklist and observeBlacklistCount collectors.
            _blacklist.value = fresh
            emit(fresh)
        } else if (_blacklist.value.isEmpty()) {
            // SDK 返回 null 且无缓存时发送空列表
            emit(emptyList())
        }
        // if fresh == null && _blacklist.value.isNotEmpty() → don't emit, keep cached data
    }.flowOn(Dispatchers.IO)

    /**
     * This is a read-only view. New collectors get the current list at once, and later they get
     * only changed values.
     */
    override fun observeBlacklist(): Flow<List<BlacklistCacheEntity>> = _blacklist.asStateFlow()

    /**
     * Returns null when nobody is logged in or the fetch fails. Memory is overwritten only when a
     * list comes back.
     */
    override suspend fun refresh(): List<BlacklistCacheEntity>? {
        val ownerId = VChatCore.getUserIdAsLong()
        if (ownerId <= 0) return null
        return withContext(Dispatchers.IO) {
            try {
                fetchFromSdk(ownerId)?.also { _blacklist.value = it }
            } catch (e: Exception) {
                Timber.e(e, "IMBlacklistRepository: refresh failed")
                null
            }
        }
    }

    /**
     * The SDK call receives only the user id and an empty string. The other arguments do not reach
     * it.
     */
    override suspend fun addToBlacklist(
        blacklistId: Long,
        blackUserId: Long,
        blackUserNickName: String,
        blackUserHeadImg: String
    ) {
        val ownerId = VChatCore.getUserIdAsLong()
        if (ownerId <= 0) return
        withContext(Dispatchers.IO) {
            try {
                awaitOpenIM<String> { callback ->
                    OpenIMClient.getInstance().friendshipManager.addBlacklist(callback, blackUserId.toString(), "")
                }
                Timber.d("IMBlacklistRepository: addToBlacklist blackUserId=$blackUserId success")
                // 触发 SDK 拉取刷新缓存
                fetchFromSdk(ownerId)?.let { _blacklist.value = it }
            } catch (e: OpenIMException) {
                Timber.e(e, "IMBlacklistRepository: addToBlacklist failed: code=${e.errCode}")
                throw e
            } catch (e: Exception) {
                Timber.e(e, "IMBlacklistRepository: addToBlacklist unexpected error")
                throw e
            }
        }
    }

    override suspend fun removeFromBlacklist(blacklistId: Long) {
        // Forwards the given id unchanged as the user id.
        removeFromBlacklistByUserId(blacklistId)
    }

    override suspend fun removeFromBlacklistByUserId(blackUserId: Long) {
        if (VChatCore.getUserIdAsLong() <= 0) return
        withContext(Dispatchers.IO) {
            try {
                awaitOpenIM<String> { callback ->
                    OpenIMClient.getInstance().friendshipManager.removeBlacklist(callback, blackUserId.toString())
                }
                Timber.d("IMBlacklistRepository: removeFromBlacklist blackUserId=$blackUserId success")
                // The entry is removed locally only after the SDK confirms, and without a refetch.
                // A later Deleted event for the same id filters again and changes nothing.
                _blacklist.update { list -> list.filter { it.blackUserId != blackUserId } }
            } catch (e: OpenIMException) {
                Timber.e(e, "IMBlacklistRepository: removeFromBlacklist failed: code=${e.errCode}")
                throw e
            } catch (e: Exception) {
                Timber.e(e, "IMBlacklistRepository: removeFromBlacklist unexpected error")
                throw e
            }
        }
    }

    override suspend fun isInBlacklist(blackUserId: Long): Boolean =
        withContext(Dispatchers.IO) {
            // Answers from memory only. It returns false for anyone while the list is still empty,
            // for example before the first fetch or event.
            _blacklist.value.any { it.blackUserId == blackUserId }
        }

    override suspend fun getBlacklistCount(): Int =
        withContext(Dispatchers.IO) {
            _blacklist.value.size
        }

    override fun observeBlacklistCount(): Flow<Int> =
        _blacklist.map { it.size }.flowOn(Dispatchers.IO)

    override suspend fun onLogout() {
        // Only memory is cleared. The event collectors keep running, so events that arrive later
        // can fill the list again.
        _blacklist.value = emptyList()
        Timber.d("IMBlacklistRepository: onLogout - cleared blacklist cache")
    }
}
