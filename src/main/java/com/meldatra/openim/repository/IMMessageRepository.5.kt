package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.HighlightMatch
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.RevokedMessageEvent
import com.meldatra.core.repository.contract.SearchHighlight
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.RevokedInfo
import io.openim.android.sdk.models.SearchResultItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * OpenIM SDK 消息仓储实现。
 */
class IMMessageRepository : IMessageRepository {

    private val _revokedMessages = MutableSharedFlow<RevokedMessageEvent>()

    private val globalInvalidation = MutableStateFlow(0L)

    internal val sessionGeneration = AtomicLong()

    /** (ownerId, sessionId, groupId) → conversationID 缓存。 */
    private val convIdCache = ConcurrentHashMap<Triple<String, Long, Long>, String>()

    internal val burnRevision = AtomicLong()

    /** (ownerId, conversationID) → 阅后即焚时长，访问时需对自身加锁。 */
    private val burnDurations = object : LinkedHashMap<Pair<String, String>, Int>() {}

    /** 从 OpenIM SDK 获取会话 ID（含缓存）。含 OpenIM 身份 stale-write 保护：
     *  in-flight 期间 VChatCore.g0().currentUserID 或 sessionGeneration 变了则不缓存。
     */
    private suspend fun getConversationIDFromSdk(sessionId: Long, groupId: Long): String? {
        val ownerId = getOwnerIdString()
        // Owner and generation are read before any await so they can be compared once the SDK
        // answers.
        val gen = sessionGeneration.get()
        val cacheKey = Triple(ownerId, sessionId, groupId)
        // A cached ID is returned only if a burn duration is also remembered for it; otherwise the
        // SDK is queried again so the duration gets filled in.
        convIdCache[cacheKey]?.let { cached ->
            val hasDuration = synchronized(burnDurations) { burnDurations.containsKey(ownerId to cached) }
            if (hasDuration) return cached
        }
        // Taken before the SDK call, so a call that starts later always holds a higher revision.
        val revision = burnRevision.incrementAndGet()
        return try {
            val conversationID: String
            val sessionType: Int

            if (groupId > 0) {
                conversationID = groupId.toString()
                // 按 groupType 选择会话类型：groupType 2 → 3，其余 → 2
                val detectedType = try {
                    // groupType 2 maps to session type 3; any other type, or no group returned,
                    // maps to 2.
                    when (awaitOpenIM<List<GroupInfo>> { callback ->
                        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(conversationID))
                    }.firstOrNull()?.groupType) {
                        2 -> 3
                        else -> 2
                    }
                } catch (e: Exception) {
                    Timber.w(e, "getGroupsInfo failed, fallback to SUPER_GROUP(3)")
                    // Any lookup failure falls back to 3.
                    3 // 查询失败时回退到 3
                }
                sessionType = detectedType
            } else {
                // One-to-one chats use sessionId as the source ID with session type 1.
                conversationID = sessionId.toString()
                sessionType = 1
            }

            Timber.d("[CONV_DEBUG] getOneConversation: sourceId=$conversationID, sessionType=$sessionType")
            val result = awaitOpenIM<ConversationInfo> { callback ->
                OpenIMClient.getInstance().conversationManager
                    .getOneConversation(callback, conversationID, sessionType.toLong())
            }
            val actualConvId = result.conversationID
            // owner 或 sessionGeneration 在等待期间变化 → 跳过内存写入。
            val currentGen = sessionGeneration.get()
            // If the login user or session generation changed during the await, nothing is cached
            // and null is returned.
            if (ownerId != getOwnerIdString() || gen != currentGen) return null
            // Runs before the blank check, so it is also called when the SDK returns a blank ID.
            rememberBurnDuration(ownerId, actualConvId, result.burnDuration, revision)
            if (actualConvId.isNullOrBlank()) return null
            convIdCache[cacheKey] = actualConvId
            actualConvId
        } catch (e: Exception) {
            Timber.e(e, "getConversationIDFromSdk failed for ($sessionId, $groupId)")
            null
        }
    }

    /** 当前 OpenIM 登录用户 ID，作为缓存的 owner。 */
    internal fun getOwnerIdString(): String = VChatCore.a.g0().currentUserID

    private fun handleRevokedMessage(info: RevokedInfo?) {
        if (info == null) return
        // conversationId is left empty, and a null clientMsgID becomes "".
        offerCounted(
            _revokedMessages,
            RevokedMessageEvent(
                conversationId = "",
                clientMsgId = info.clientMsgID ?: "",
                revokerName = info.revokerNickname,
                revokerId = info.revokerID,
            ),
            "RepoRevoked",
        )
    }

    // ── 失效通知 ──

    internal fun invalidateAll() {
        // Each call yields a new value, so collectors always see a change.
        globalInvalidation.update { it + 1 }
    }

    private fun invalidateRoom(conversationId: String?) {
        // A blank ID cannot name a room, so every room is invalidated.
        if (conversationId.isNullOrBlank()) {
            invalidateAll()
        } else {
            roomInvalidation(conversationId).update { it + 1 }
        }
    }

    /**
     * 通过 OpenIM 按 sessionType 查询本地 conversationID，去掉两侧引号；
     * 为空或查询失败时返回 null。
     */
    private fun localConversationID(source: Pair<String, Int>): String? = try {
        OpenIMClient.getInstance().conversationManager
            .getConversationIDBySessionType(source.first, source.second)
            ?.removeSurrounding("\"")
            ?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        Timber.w("Local conversation id lookup failed")
        null
    }

    /** 通过反射读取 SDK 搜索结果中的 highlights。 */
    private fun mapHighlightsFromItem(item: SearchResultItem): List<SearchHighlight> {
        return try {
            val getHighlights = item.javaClass.getMethod("getHighlights")
            val raw = getHighlights.invoke(item) as? List<*> ?: return emptyList()
            raw.mapNotNull { h ->
                if (h == null) return@mapNotNull null
                val c = h.javaClass
                val cid = c.getMethod("getMessageClientID").invoke(h) as? String ?: ""
                val snip = c.getMethod("getSnippet").invoke(h) as? String ?: ""
                val matchesRaw = c.getMethod("getMatches").invoke(h) as? List<*> ?: emptyList<Any?>()
                val matches = matchesRaw.mapNotNull { m ->
                    if (m == null) return@mapNotNull null
                    val mc = m.javaClass
                    val kw = mc.getMethod("getKeyword").invoke(m) as? String ?: ""
                    val off = mc.getMethod("getOffset").invoke(m) as? Int ?: 0
                    val len = mc.getMethod("getLength").invoke(m) as? Int ?: 0
                    HighlightMatch(keyword = kw, offset = off, length = len)
                }
                SearchHighlight(clientMsgId = cid, matches = matches, snippet = snip)
            }
        } catch (e: NoSuchMethodException) {
            emptyList()
        } catch (e: Exception) {
            Timber.d(e, "mapHighlightsFromItem reflection failed")
            emptyList()
        }
    }
}
