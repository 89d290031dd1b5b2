/*
 * Keeps in-memory maps of one user's friends and their non-blank remarks, keyed by each friend's
 * userID parsed as a Long, so display code can read names and avatars without suspending.
 * initialize starts a background collector on the repository's friend-list flow that rebuilds both
 * maps on each distinct emission, and it also loads the first emission directly. refreshFriend
 * patches a single entry from a fresh read, and reset cancels the collector and empties both maps.
 * Until a load has filled the maps, lookups return null or the caller's fallbacks.
 */
package com.meldatra.core.cache

import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.repository.contract.IFriendRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 好友缓存服务
 */
class FriendCacheService(
    private val friendRepository: IFriendRepository
) {
    // 好友备注缓存 <friendId, remark>
    private val remarkCache = ConcurrentHashMap<Long, String?>()
    
    // 好友信息缓存 <friendId, FriendEntity>
    private val friendCache = ConcurrentHashMap<Long, FriendEntity>()
    
    // 当前用户ID
    private var currentUserId: Long? = null
    
    // 初始化Job
    private var initJob: Job? = null
    
    /**
     * 初始化缓存
     */
    suspend fun initialize(userId: Long) {
        // Re-initialization is skipped only while the same user's collector is still running, so a
        // finished or cancelled job lets the same user start again.
        if (currentUserId == userId && initJob?.isActive == true) {
            Timber.d("Cache already initialized for user: $userId")
            return
        }
        
        currentUserId = userId
        // The old collector is cancelled first so a previous user's flow cannot overwrite the maps
        // after the switch.
        initJob?.cancel()
        
        // 启动监听
        initJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // The collector runs in its own IO scope with a SupervisorJob, detached from the
            // caller, so only cancelling initJob stops it.
            friendRepository.getFriendList(userId)
                .distinctUntilChanged()
                .collect { friends ->
                    updateCache(friends)
                }
        }
        
        // 立即加载一次
        loadInitialData(userId)
    }
    
    /**
     * 加载初始数据
     */
    private suspend fun loadInitialData(userId: Long) = withContext(Dispatchers.IO) {
        try {
            // The first emission is read here so the maps are filled before initialize returns,
            // rather than waiting for the collector; failures are logged and swallowed.
            val friends = friendRepository.getFriendList(userId).first()
            updateCache(friends)
            Timber.d("Initial cache loaded: ${friends.size} friends")
        } catch (e: Exception) {
            Timber.d(e, "Failed to load initial friend data")
        }
    }
    
    /**
     * 更新缓存
     */
    private fun updateCache(friends: List<FriendEntity>) {
        // New maps are built aside and then merged with putAll followed by retainAll, so keys that
        // stay are never missing between the two steps; for example, cache {1,2} with list {2,3}
        // becomes {1,2,3} and then {2,3}.
        val newFriends = HashMap<Long, FriendEntity>()
        val newRemarks = HashMap<Long, String>()
        
        friends.forEach { friend ->
            val friendId = friend.userID.toLongOrNull()
            // Friends whose userID is not numeric are left out of both maps.
            if (friendId != null) {
                // 缓存完整信息
                newFriends[friendId] = friend
                
                // 缓存备注
                friend.remark.takeIf { !it.isNullOrBlank() }?.let { remark ->
                    newRemarks[friendId] = remark
                }
            }
        }
        
        friendCache.putAll(newFriends)
        friendCache.keys.retainAll(newFriends.keys)
        remarkCache.putAll(newRemarks)
        remarkCache.keys.retainAll(newRemarks.keys)
        
        Timber.d("Cache updated: ${friends.size} friends, ${remarkCache.size} with remarks")
    }
    
    /**
     * 刷新单个好友的缓存
     */
    suspend fun refreshFriend(userId: Long, friendId: Long) = withContext(Dispatchers.IO) {
        try {
            val friends = friendRepository.getFriendList(userId).first()
            // 无法解析的好友ID按 0 处理
            val friend = friends.firstOrNull { (it.userID.toLongOrNull() ?: 0L) == friendId }

            // When no match is found the cache is left as it was, so a removed friend stays cached
            // until the next full update.
            if (friend != null) {
                friendCache[friendId] = friend
                val remark = friend.remark
                if (remark.isNullOrBlank()) {
                    remarkCache.remove(friendId)
                } else {
                    remarkCache[friendId] = remark
                }
            }
        } catch (e: Exception) {
            Timber.d(e, "Failed to refresh friend: $friendId")
        }
    }
    
    /**
     * 获取好友备注
     */
    fun getRemark(friendId: Long): String? {
        return remarkCache[friendId]
    }
    
    /**
     * 获取好友信息
     */
    fun getFriend(friendId: Long): FriendEntity? {
        return friendCache[friendId]
    }
    
    /**
     * 获取显示名称（备注优先）
     */
    fun getDisplayInfo(friendId: Long, fallbackNickname: String?, fallbackAvatar: String?): Pair<String?, String?> {
        // The remark is read from the cached entity, and the nickname is used if the remark is
        // blank; for example, remark "  " with nickname "Ann" gives "Ann".
        if (hasCachedFriend(friendId)) {
            val friend = friendCache[friendId]
            if (friend != null) {
                val displayName = friend.remark?.takeIf { it.isNotBlank() } ?: friend.nickname
                val avatar = friend.faceURL
                return displayName to avatar
            }
        }
        // This fallback applies only when the friend is not cached, and a null fallback nickname
        // becomes an empty string.
        return (fallbackNickname ?: "") to fallbackAvatar
    }
    
    /**
     * 获取好友显示昵称（备注优先）；不是好友时为 null
     */
    fun getFriendNickname(friendId: Long): String? = getFriend(friendId)?.let { resolveRemark(friendId, it.nickname) }

    /**
     * 判断是否有缓存
     */
    fun hasCachedFriend(friendId: Long): Boolean {
        return friendCache.containsKey(friendId)
    }
    
    /**
     * 解析显示昵称（备注优先）
     */
    fun resolveRemark(friendId: Long, fallbackNickname: String?): String {
        // Only remarkCache is consulted, so a missing remark and a null fallback give an empty
        // string.
        val cachedRemark = remarkCache[friendId]
        return if (cachedRemark.isNullOrBlank()) {
            fallbackNickname.orEmpty()
        } else {
            cachedRemark
        }
    }
    
    /**
     * 清除缓存
     */
    fun reset() {
        // The collector is cancelled before the maps are cleared, so a full update that has not
        // yet stopped could still write to them.
        initJob?.cancel()
        remarkCache.clear()
        friendCache.clear()
        currentUserId = null
    }
}
