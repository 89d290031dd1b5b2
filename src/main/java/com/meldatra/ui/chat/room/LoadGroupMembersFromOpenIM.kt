package com.meldatra.ui.chat.room

import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.GroupInfo
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import timber.log.Timber
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

internal class LoadGroupMembersFromOpenIM(
    private val members: List<GroupUser>?,
    private val model: BaseChatViewModel,
    private val triple: Triple<Long, Long?, String>,
    private val generation: Long,
    private val reloadToken: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Becomes true once the roster and the own role have been applied.
        var rosterApplied = false
        try {
            val groupUsers: List<GroupUser> =
                members ?: model.groupListRepository.getGroupMembers(triple.first)
            coroutineContext.ensureActive()
            if (generation != model.memberLoadGeneration || !model.isCurrentGroupRefresh(triple)) {
                return
            }

            val map: Map<String, GroupUser> = groupUsers.associateBy { it.openIMUserID }
            synchronized(model.mentionNameLock) {
                model.mentionNameGeneration += 1
                model.resolvedMentionGroupNames = emptyMap()
                model.resolvedMentionUserNames = emptyMap()
                model.mentionRetryAfter.clear()
                model._groupMembersMap.value = map
            }
            model.completedMemberGeneration = generation
            model.confirmedRoster.confirm(triple, map.keys)
            model.membershipReload.resetIfCurrent(reloadToken)
            model.memberNames.setMembers(groupUsers)

            model._groupInfo.update {
                if (it != null && it.groupData?.id == triple.first) {
                    it.copy(members = groupUsers, self = map[triple.third])
                } else {
                    it
                }
            }
            val selfMember: GroupUser? = map[model.openIMUserId]
            model.userRole = selfMember?.role ?: 0
            rosterApplied = true
            Timber.d("OpenIM 群成員載入成功: ${map.size} 人, selfRole=${model.userRole}")
            model._messages.update { model.processMessages(it) }
            model.formatAndEmitMessages()
            val selfBanned = map[model.openIMUserId]?.status == 0

            // Group info is optional: without it the ban and announcement state stays as it is.
            val groupsInfo: List<GroupInfo>? = try {
                awaitOpenIM<List<GroupInfo>> { cb -> model.fetchGroupsInfo(cb) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.w(e, "getGroupsInfo failed, ban/announcement status unavailable until next event")
                null
            }
            coroutineContext.ensureActive()
            if (generation != model.memberLoadGeneration || !model.isCurrentGroupRefresh(triple)) {
                return
            }
            val bannedNow = (groupsInfo?.firstOrNull()?.status ?: 0) == 3
            val cooldownEndsAt = groupsInfo?.firstOrNull()?.let { info ->
                model.cooldownEndsAt(map[model.openIMUserId], info)
            } ?: model._groupBanState.value.cooldownEndsAtMs
            model._groupBanState.update {
                it.copy(
                    isGlobalMuted = bannedNow,
                    isSelfBanned = selfBanned,
                    cooldownEndsAtMs = cooldownEndsAt
                )
            }
            model.syncCooldownClock()
            model.updateAnnouncementFromGroupInfo(groupsInfo?.firstOrNull()?.notification)
        } catch (e: Exception) {
            if (e is CancellationException) {
                if (currentCoroutineContext().isActive && generation == model.memberLoadGeneration) {
                    model.membershipReload.markFailed(reloadToken)
                }
                throw e
            }
            if (generation != model.memberLoadGeneration || !model.isCurrentGroupRefresh(triple)) {
                return
            }
            model.membershipReload.markFailed(reloadToken)
            model.memberNames.membershipLoadFailed()
            Timber.e(e, "從 OpenIM 載入群成員失敗")
            if (!rosterApplied) {
                model.userRole = 0
                model.formatAndEmitMessages()
            }
        }
    }
}
