/*
 * Keeps one group's info in memory together with the group id it was stored under, so a fetched
 * ResponseGroupInfo can be reused only for that same group. Writers go through store or
 * updateOrStore. Readers choose between getGroupInfo, which empties the slot on any miss and
 * reports an id mismatch to the listener, and peekGroupInfo or isCached, which never change state.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.entity.kotlin.ResponseGroupInfo

/**
 * 群信息缓存。
 *
 * - **单槽**：[entry] 始终只存最近一个群；同时切多个群时，前一群的缓存必被覆盖。read 路径
 *   一旦命中 `associatedGroupId != groupId` 即视为脏缓存，清槽后返回 null;
 *   通过 [listener] 把“被替换”事件透出（缺省为 null）。
 * - **无 IO**：纯内存状态，不持有任何协程／网络。
 * - **无业务耦合**：不依赖 Repository，清空由上游主动 [clear]。
 */
internal class GroupInfoCache {
    /** 单槽缓存：groupInfo + 命中时绑定的 groupId，避免切换群后误命中。 */
    private data class GroupDetailData(val groupInfo: ResponseGroupInfo?, val associatedGroupId: Long)

    /** 外部观测钩子：缓存因切群被清空时回调。 */
    fun interface GroupCacheListener {
        fun onGroupReplaced(requestedGroupId: Long, cachedGroupId: Long)
    }

    /** 被替换产生时外部观测钩子；缺省为 null。 */
    private var listener: GroupCacheListener? = null

    fun setListener(listener: GroupCacheListener) { this.listener = listener }

    private var entry: GroupDetailData? = null

    /** 当前缓存的 groupId（0 视为未缓存）。 */
    fun getCachedGroupId(): Long = entry?.associatedGroupId ?: 0L

    /** 命中则返回 groupInfo，未命中（切换群、未存过）返回 null 并清槽。 */
    fun getGroupInfo(groupId: Long): ResponseGroupInfo? {
        val cached = entry
        if (cached != null) {
            // A stored null groupInfo still counts as a hit for its id, so this can return null
            // without clearing the slot, unlike the miss path below.
            if (cached.associatedGroupId == groupId) return cached.groupInfo
            listener?.onGroupReplaced(groupId, cached.associatedGroupId)
        }
        // Reached on an id mismatch and also on an empty slot; for an empty slot no listener call
        // is made and clearing changes nothing.
        clear()
        return null
    }

    /** 与 [getGroupInfo] 命中时等效，但不触发替换回调也不清槽（用于非破坏性校验）。 */
    fun peekGroupInfo(groupId: Long): ResponseGroupInfo? {
        val cached = entry ?: return null
        return cached.groupInfo.takeIf { cached.associatedGroupId == groupId }
    }

    /** 给定 groupId 是否在缓存中。 */
    fun isCached(groupId: Long): Boolean {
        val cached = entry ?: return false
        return cached.associatedGroupId == groupId
    }

    /** 写入覆盖单槽（切换群直接覆盖）。 */
    fun store(info: ResponseGroupInfo?, groupId: Long) {
        entry = GroupDetailData(groupInfo = info, associatedGroupId = groupId)
    }

    /** 仅更新已存在的命中项的 groupInfo；未命中或脏槽则覆盖成新条目。 */
    fun updateOrStore(info: ResponseGroupInfo?, groupId: Long) {
        val cached = entry
        if (cached != null && cached.associatedGroupId == groupId) {
            // copy keeps associatedGroupId, so only the info is swapped in place.
            entry = cached.copy(groupInfo = info)
        } else {
            store(info, groupId)
        }
    }

    /** 主动清空。 */
    fun clear() = run { entry = null }
}
