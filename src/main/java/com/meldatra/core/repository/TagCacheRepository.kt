/*
 * Keeps the signed-in user's tags in a local table and refreshes that table from the chat server
 * in a cache-first pattern. The list and member flows first emit whatever the table holds. They
 * then fetch from the server, write the result back, and emit a second time only when the data
 * differs or nothing useful was emitted before. The tag list is rewritten in full on every
 * successful fetch, but each tag's detailed member JSON is carried over from the old rows. Every
 * public operation reads the current user id first and does nothing, or emits an empty value, when
 * that id is not positive.
 */
package com.meldatra.core.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.dao.TagCacheDao
import com.meldatra.core.database.entity.TagCacheEntity
import com.meldatra.core.entity.kotlin.ResponseTagInfo
import com.meldatra.core.entity.kotlin.ResponseTagItem
import com.meldatra.core.entity.kotlin.ResponseTagList
import com.meldatra.core.entity.kotlin.ResponseTagMember
import com.meldatra.core.entity.kotlin.TagMember
import com.meldatra.core.entity.kotlin.TagMemberResponse
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.ChatServerTagMemberDetail
import com.meldatra.openim.repository.ChatServerRepository
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Tag 缓存 Repository
 * <p>
 * 提供标签数据缓存能力：
 * - SWR (stale-while-revalidate) 模式：先返回缓存数据，后台自动刷新
 * - API 返回数据后静默更新缓存，有变化自动通知 UI
 * - members 数据使用 JSON 字段存储于主表
 * <p>
 * 使用方式：
 * 1. 通过 Flow 观察标签列表
 * 2. 通过 Flow 观察单个标签详情（含成员）
 */
class TagCacheRepository(
    private val tagCacheDao: TagCacheDao,
    private val chatServerRepository: ChatServerRepository
) {
    companion object {
        /**
         * Equals 604,800,000 ms. cleanExpiredCache subtracts it from the current time to get the
         * cutoff it hands to the DAO.
         */
        private const val CACHE_EXPIRATION_MS: Long = 7 * 24 * 60 * 60 * 1000L // 7天缓存有效期
    }

    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held by getTags around its fetch-and-write, so two collectors of that flow run their
     * clear-then-insert cycles one after the other.
     */
    private val refreshMutex: Mutex = Mutex()
    /**
     * One instance serves every member-JSON encode and decode in this class.
     */
    private val gson: Gson = Gson()

    /**
     * 添加标签到缓存
     */
    suspend fun addTag(tagId: Int, tagName: String) {
        // A non-positive id is treated as no signed-in user, and the call returns without touching
        // the table.
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) return
        withContext(Dispatchers.IO) {
            // Starts with a count of 0 and no basic member JSON. updatedAt is set to now, so the
            // row stays newer than the cleanExpiredCache cutoff for seven days.
            val entity: TagCacheEntity = TagCacheEntity(
                ownerId = ownerId,
                tagId = tagId,
                tagName = tagName,
                tagCount = 0,
                membersJson = null,
                updatedAt = System.currentTimeMillis()
            )
            tagCacheDao.insertOrUpdate(entity)
            Timber.d("addTag: tagId=$tagId, tagName=$tagName")
        }
    }

    /**
     * 清理过期缓存
     */
    suspend fun cleanExpiredCache() {
        withContext(Dispatchers.IO) {
            // For example, at time T the cutoff is T − 604,800,000. No owner id is passed, so the
            // call is not limited to the current user.
            val threshold: Long = System.currentTimeMillis() - CACHE_EXPIRATION_MS
            tagCacheDao.clearExpired(threshold)
        }
    }

    /**
     * 从缓存中删除标签
     */
    suspend fun deleteTag(tagId: Int) {
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) return
        withContext(Dispatchers.IO) {
            // Removes only the row whose owner and tag both match.
            tagCacheDao.deleteById(ownerId, tagId)
            Timber.d("deleteTag: tagId=$tagId")
        }
    }

    /**
     * 获取单个标签缓存
     */
    suspend fun getTag(tagId: Int): TagCacheEntity? {
        val ownerId: Long = VChatCore.getCurrentUserId()
        // Returns null both when no user is signed in and when the DAO finds no row.
        if (ownerId <= 0) return null
        return withContext(Dispatchers.IO) {
            tagCacheDao.getById(ownerId, tagId)
        }
    }

    /**
     * 获取标签数量
     */
    suspend fun getTagCount(): Int {
        val ownerId: Long = VChatCore.getCurrentUserId()
        // Returns 0 without querying when no user is signed in.
        if (ownerId <= 0) return 0
        return withContext(Dispatchers.IO) {
            tagCacheDao.getCount(ownerId)
        }
    }

    /**
     * 获取标签成员信息 - 返回 Flow<TagMemberResponse> 格式
     * 使用 SWR (stale-while-revalidate) 模式
     *
     * @param tagId 标签ID
     * @return Flow<TagMemberResponse> 标签成员信息响应，未登录时发送 null
     */
    fun getTagMembersAsResponse(tagId: Long): Flow<TagMemberResponse?> = channelFlow {
        // Emits a single null and completes when no user is signed in. Callers must therefore
        // handle a null response.
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) {
            send(null)
            return@channelFlow
        }

        // 从缓存读取成员
        val cachedEntity: TagCacheEntity? = tagCacheDao.getById(ownerId, tagId.toInt())
        // Detailed JSON comes from fetchAndSaveTagMembers or updateTagMembers and is preferred.
        // The basic JSON from the tag list is used only when the detailed data is missing or
        // unparsable.
        val cachedMembers: List<TagMember> = if (cachedEntity != null) {
            // 优先使用详细成员数据，否则使用基础成员数据
            var members: List<TagMember> = parseDetailedMembersJson(cachedEntity.detailedMembersJson)
            if (members.isEmpty()) {
                members = parseBasicMembersJson(cachedEntity.membersJson)
            }
            members
        } else emptyList<TagMember>()

        // 立即发送缓存数据
        val cachedResponse: TagMemberResponse = TagMemberResponse(data = cachedMembers)
        send(cachedResponse)

        // 后台刷新
        try {
            // On success this has already written the members to the row, so a later call reads
            // them as cached data.
            val freshMembers: List<TagMember>? = fetchAndSaveTagMembers(ownerId, tagId)
            if (freshMembers != null) {
                // 比较数据变化
                if (cachedMembers.isNotEmpty() && !isMembersChanged(cachedMembers, freshMembers)) {
                    Timber.d("getTagMembersAsResponse: Data unchanged")
                    return@channelFlow
                }

                Timber.d("getTagMembersAsResponse: Data changed, emitting ${freshMembers.size} members")
                send(TagMemberResponse(data = freshMembers))
            } else if (cachedMembers.isEmpty()) {
                send(TagMemberResponse(data = emptyList()))
            }
        } catch (e: Exception) {
            Timber.e(e, "getTagMembersAsResponse: Failed to refresh")
            if (cachedMembers.isEmpty()) {
                send(TagMemberResponse(data = emptyList()))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * 获取所有标签列表（优先返回缓存，后台自动刷新）
     *
     * @param forceRefresh 是否强制刷新
     * @return Flow<List<TagCacheEntity>> 标签列表发射器
     */
    fun getTags(forceRefresh: Boolean = false): Flow<List<TagCacheEntity>> = channelFlow {
        // Emits an empty list and completes when no user is signed in.
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) {
            send(emptyList<TagCacheEntity>())
            return@channelFlow
        }

        // 1. 立即发送缓存数据
        val cachedItems: List<TagCacheEntity> = if (!forceRefresh) {
            tagCacheDao.getAll(ownerId)
        } else emptyList()
        // An empty cache emits nothing here, so the refresh below is what guarantees the collector
        // gets at least one list.
        if (cachedItems.isNotEmpty()) {
            Timber.d("getTags: Emitting ${cachedItems.size} cached items")
            send(cachedItems)
        }

        // 2. 后台刷新 API 数据
        refreshMutex.withLock {
            try {
                val freshItems: List<TagCacheEntity>? = fetchAndSaveTags(ownerId)
                // A non-success response with an empty cache emits an empty list.
                if (freshItems != null) {
                    // 3. 比较数据变化，有变化才发射
                    if (cachedItems.isEmpty() || isListChanged(cachedItems, freshItems)) {
                        Timber.d("getTags: Data changed, emitting ${freshItems.size} items")
                        send(freshItems)
                    }
                } else if (cachedItems.isEmpty()) {
                    send(emptyList<TagCacheEntity>())
                }
            } catch (e: Exception) {
                Timber.e(e, "getTags: Failed to refresh")
                // 刷新失败，如果从未发送过数据则发送空列表
                if (cachedItems.isEmpty()) {
                    send(emptyList<TagCacheEntity>())
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * 获取所有标签列表（优先返回缓存，后台自动刷新）- 返回 Flow<ResponseTagList> 格式
     *
     * @param forceRefresh 是否强制刷新
     * @return Flow<ResponseTagList> 标签列表响应发射器
     */
    fun getTagsAsResponse(forceRefresh: Boolean = false): Flow<ResponseTagList> {
        // The limit and upgrade message are read from CacheUtils at mapping time. A cached
        // emission therefore shows values saved by an earlier fetch. The fresh emission shows the
        // values fetchAndSaveTags has just stored.
        return getTags(forceRefresh).map { entities: List<TagCacheEntity> ->
            val responseTagItems: List<ResponseTagItem> = entities.map { entity: TagCacheEntity ->
                entityToResponseTagItem(entity)
            }

            val responseTagInfo: ResponseTagInfo = ResponseTagInfo(
                tags = responseTagItems,
                tagMemberLimit = CacheUtils.getTagMemberLimit(),
                upgradeMessage = CacheUtils.getTagUpgradeMessage()
            )

            ResponseTagList(data = responseTagInfo)
        }
    }

    /**
     * 观察标签数量变化
     *
     * @return Flow<Int> 标签数量发射器
     */
    fun observeTagCount(): Flow<Int> {
        // The id is read once, when this is called. The returned flow stays bound to that owner
        // even if the user changes later.
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) {
            return flowOf(0)
        }
        // Emits whenever the DAO's flow emits. Only the upstream DAO work is moved to IO.
        return tagCacheDao.observeCount(ownerId)
            .flowOn(Dispatchers.IO)
    }

    /**
     * 观察标签列表变化
     *
     * @return Flow<List<TagCacheEntity>> 标签列表发射器
     */
    fun observeTags(): Flow<List<TagCacheEntity>> {
        // Same owner capture as observeTagCount. With no user it is a one-shot empty list rather
        // than a live stream.
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) {
            return flowOf(emptyList())
        }
        return tagCacheDao.observeAll(ownerId)
            .flowOn(Dispatchers.IO)
    }

    /**
     * 登出时清理缓存
     */
    suspend fun onLogout() {
        // Reads the current id, so it must run before that id is cleared. If no user is signed in
        // at that point, no rows are removed.
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) return
        withContext(Dispatchers.IO) {
            tagCacheDao.clearByOwner(ownerId)
            Timber.d("onLogout: Cleared all cache")
        }
    }

    /**
     * 手动刷新标签列表
     */
    suspend fun refresh(): List<TagCacheEntity>? {
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) return null
        return withContext(Dispatchers.IO) {
            // Returns null when no user is signed in, when the server call or write throws, or
            // when the response is not a success. This path does not take refreshMutex.
            try {
                fetchAndSaveTags(ownerId)
            } catch (e: Exception) {
                Timber.e(e, "refresh: Failed")
                null
            }
        }
    }

    /**
     * 更新标签名称
     */
    suspend fun updateTagName(tagId: Int, tagName: String) {
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) return
        withContext(Dispatchers.IO) {
            tagCacheDao.updateTagName(ownerId, tagId, tagName, System.currentTimeMillis())
            Timber.d("updateTagName: tagId=$tagId, tagName=$tagName")
        }
    }

    /**
     * 更新标签成员列表
     */
    suspend fun updateTagMembers(tagId: Int, members: List<TagMember>) {
        val ownerId: Long = VChatCore.getCurrentUserId()
        if (ownerId <= 0) return
        withContext(Dispatchers.IO) {
            // An empty list is stored as null. getTagMembersAsResponse reads null as "no detailed
            // data" and falls back to the basic member JSON.
            val membersJson: String? = if (members.isNotEmpty()) {
                gson.toJson(members)
            } else null
            tagCacheDao.updateDetailedMembers(ownerId, tagId, membersJson, System.currentTimeMillis())
            Timber.d("updateTagMembers: tagId=$tagId, count=${members.size}")
        }
    }

    /**
     * 比较列表数据是否有变化
     */
    private fun isListChanged(old: List<TagCacheEntity>, new: List<TagCacheEntity>): Boolean {
        // A size mismatch short-circuits. Otherwise lists are compared as sets of (tagId, tagName,
        // tagCount), so order is ignored. Example: old [A,A,B] and new [A,B,B] have the same size
        // and both reduce to {A,B}, so they count as unchanged.
        if (old.size != new.size) return true
        val oldIds: Set<Pair<Pair<Int, String?>, Int>> = old.map { entity: TagCacheEntity ->
            (entity.tagId to entity.tagName) to entity.tagCount
        }.toSet()
        val newIds: Set<Pair<Pair<Int, String?>, Int>> = new.map { entity: TagCacheEntity ->
            (entity.tagId to entity.tagName) to entity.tagCount
        }.toSet()
        return oldIds != newIds
    }

    /**
     * 比较成员列表是否有变化
     */
    private fun isMembersChanged(old: List<TagMember>, new: List<TagMember>): Boolean {
        // Works like isListChanged, comparing (memberId, nickName, headImg). tagId is not part of
        // the key, so basic members with tagId 0 can match fresh ones on the other three fields.
        if (old.size != new.size) return true
        val oldIds: Set<Pair<Pair<Long, String?>, String?>> = old.map { member: TagMember ->
            (member.memberId to member.nickName) to member.headImg
        }.toSet()
        val newIds: Set<Pair<Pair<Long, String?>, String?>> = new.map { member: TagMember ->
            (member.memberId to member.nickName) to member.headImg
        }.toSet()
        return oldIds != newIds
    }

    /**
     * 解析成员列表 JSON
     */
    fun parseMembersJson(membersJson: String?): List<ResponseTagMember> {
        // Public and used for basic member JSON in entityToResponseTagItem. Null, empty, or
        // malformed input yields an empty list, and parse errors are only logged.
        if (membersJson.isNullOrEmpty()) return emptyList<ResponseTagMember>()
        return try {
            val type: Type = object : TypeToken<List<ResponseTagMember>>() {}.type
            gson.fromJson<List<ResponseTagMember>>(membersJson, type) ?: emptyList()
        } catch (e: Exception) {
            Timber.e(e, "parseMembersJson: Failed to parse")
            emptyList()
        }
    }

    // ========== 私有方法 ==========

    /**
     * 解析详细成员数据 JSON
     */
    private fun parseDetailedMembersJson(detailedMembersJson: String?): List<TagMember> {
        // Null, empty, or malformed JSON all return an empty list. The caller relies on that to
        // switch to the basic format.
        if (detailedMembersJson.isNullOrEmpty()) return emptyList<TagMember>()
        return try {
            val type: Type = object : TypeToken<List<TagMember>>() {}.type
            gson.fromJson<List<TagMember>>(detailedMembersJson, type) ?: emptyList()
        } catch (e: Exception) {
            Timber.e(e, "parseDetailedMembersJson: Failed to parse")
            emptyList()
        }
    }

    /**
     * 解析基础成员数据 JSON (兼容旧格式)
     */
    private fun parseBasicMembersJson(membersJson: String?): List<TagMember> {
        if (membersJson.isNullOrEmpty()) return emptyList<TagMember>()
        return try {
            // The basic format has only id and name. These become memberId and nickName, with
            // tagId 0 and an empty headImg.
            val type: Type = object : TypeToken<List<ResponseTagMember>>() {}.type
            val basicMembers: List<ResponseTagMember>? = gson.fromJson<List<ResponseTagMember>>(membersJson, type)
            basicMembers?.map { member: ResponseTagMember ->
                TagMember(
                    tagId = 0, // 基础数据没有 tagId
                    memberId = member.id,
                    nickName = member.name,
                    headImg = ""
                )
            } ?: emptyList()
        } catch (e: Exception) {
            Timber.e(e, "parseBasicMembersJson: Failed to parse")
            emptyList()
        }
    }

    /**
     * 将 API 返回的 ChatServerTagMemberDetail 转换为 TagMember
     */
    private fun toTagMember(detail: ChatServerTagMemberDetail): TagMember {
        // The server's member id is a string. A null or non-numeric value such as "abc" becomes 0.
        return TagMember(
            tagId = detail.tagId,
            memberId = detail.memberId?.toLongOrNull() ?: 0,
            nickName = detail.nickName,
            headImg = detail.headImg
        )
    }

    /**
     * 将 ResponseTagItem 转换为 TagCacheEntity（不包含详细成员信息）
     */
    private fun toEntity(item: ResponseTagItem, ownerId: Long): TagCacheEntity {
        // Only the basic member list from the tag list is serialized here. A null or empty list is
        // stored as null.
        val membersJson: String? = if (!item.tagMember.isNullOrEmpty()) {
            gson.toJson(item.tagMember)
        } else null
        return TagCacheEntity(
            ownerId = ownerId,
            tagId = item.id,
            tagName = item.tagName,
            tagCount = item.tagCount,
            membersJson = membersJson,
            updatedAt = System.currentTimeMillis()
        )
    }

    /**
     * 将 TagCacheEntity 转换为 ResponseTagItem
     */
    private fun entityToResponseTagItem(entity: TagCacheEntity): ResponseTagItem {
        // Restores the basic member list from membersJson. The detailed JSON is not exposed in
        // this response format.
        return ResponseTagItem(
            id = entity.tagId,
            tagName = entity.tagName,
            tagCount = entity.tagCount,
            tagMember = parseMembersJson(entity.membersJson)
        )
    }

    /**
     * 从 API 获取标签成员信息并保存到缓存
     *
     * @param ownerId 当前用户ID
     * @param tagId 标签ID
     * @return 成员列表，失败返回 null
     */
    private suspend fun fetchAndSaveTagMembers(ownerId: Long, tagId: Long): List<TagMember>? {
        // Takes only the first value of the server flow. A thrown error is logged and returns
        // null, the same result the caller gets for a non-success response.
        val response: ChatServerDataResponse<List<ChatServerTagMemberDetail>> = try {
            chatServerRepository.getTagMembers(tagId.toInt())
                .first()
        } catch (e: Exception) {
            Timber.e(e, "fetchAndSaveTagMembers: API failed")
            return null
        }
        // A success with null data is treated as zero members, and the row's detailed JSON is set
        // to null.
        return if (response.isSuccess) {
            val members: List<TagMember> = (response.data ?: emptyList()).map { detail: ChatServerTagMemberDetail ->
                toTagMember(detail)
            }

            // 更新缓存
            val membersJson: String? = if (members.isNotEmpty()) {
                gson.toJson(members)
            } else null
            // Writes only the detailed JSON and timestamp for this owner and tag. The tag's other
            // columns are left as they were.
            tagCacheDao.updateDetailedMembers(ownerId, tagId.toInt(), membersJson, System.currentTimeMillis())

            Timber.d("fetchAndSaveTagMembers: Saved ${members.size} detailed members for tagId=$tagId")
            members
        } else {
            Timber.w("fetchAndSaveTagMembers: errCode=${response.errCode}, errMsg=${response.errMsg}")
            null
        }
    }

    /**
     * 从 API 获取数据并保存到缓存
     * <p>
     * 注意：标签数据是全量数据，直接覆盖，不支持增量更新
     * 保留已缓存的 detailedMembersJson
     */
    private suspend fun fetchAndSaveTags(ownerId: Long): List<TagCacheEntity>? {
        val response: ChatServerDataResponse<ResponseTagInfo> = try {
            chatServerRepository.getTagsWithLimit().first()
        } catch (e: Exception) {
            Timber.e(e, "fetchAndSaveTags: API failed")
            return null
        }
        return if (response.isSuccess) {
            val data: ResponseTagInfo? = response.data
            val tags: List<ResponseTagItem> = data?.tags ?: emptyList()
            // 500 is used when the response has no data or no limit field.
            val tagMemberLimit: Int = data?.tagMemberLimit ?: 500

            // 保存限制信息
            CacheUtils.setTagMemberLimit(tagMemberLimit)
            CacheUtils.setTagUpgradeMessage(data?.upgradeMessage)

            // 转换为 Entity
            val tagEntities: List<TagCacheEntity> = tags.map { item: ResponseTagItem ->
                toEntity(item, ownerId)
            }

            // 先获取已缓存的详细成员数据
            val existingTags: List<TagCacheEntity> = tagCacheDao.getAll(ownerId)
            val existingDetailedMap: Map<Int, String?> = existingTags.associate { entity: TagCacheEntity ->
                entity.tagId to entity.detailedMembersJson
            }

            // 标签数据是全量数据，先清除旧数据再插入，保留详细成员数据
            tagCacheDao.clearAll(ownerId)
            if (tagEntities.isNotEmpty()) {
                // 恢复已缓存的详细成员数据
                val tagEntitiesWithDetailed: List<TagCacheEntity> = tagEntities.map { entity: TagCacheEntity ->
                    entity.copy(detailedMembersJson = existingDetailedMap[entity.tagId])
                }
                tagCacheDao.insertOrUpdateAll(tagEntitiesWithDetailed)
            }

            Timber.d("fetchAndSaveTags: Saved ${tagEntities.size} tags (preserved detailedMembersJson)")
            // Returns the entities from before the detailed JSON was merged back. getTags compares
            // only id, name and count, so that difference does not affect its change check.
            tagEntities
        } else {
            Timber.w("fetchAndSaveTags: errCode=${response.errCode}, errMsg=${response.errMsg}")
            null
        }
    }

}
