package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.openim.mapper.SignalingMapper
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 群话音来电增强:
 *
 * 1. 无 groupId:只把群名 [CallConfig.targetName] 填为本地化 fallback
 *    [StringResources.group_voice_call_title]
 * 2. 有 groupId:
 *    - `targetName` ← [fetchGroupMetadataOrNull].`groupName`(空则用上述 fallback)
 *    - `targetAvatar` ← [fetchGroupMetadataOrNull].`groupImg`
 *    - `inviterName` ← [CallRepositoryActorImpl.displayNameOf] over fetched
 *      [com.meldatra.core.repository.contract.UserProfileInfo](fetch 失败 -> null)
 *
 * **fetch 失败容忍**:
 * 两路 [kotlinx.coroutines.Deferred] 并发,失败在各自 fetch 里 caught + log 并返回 null,
 * 主路径不 throw。
 */
internal suspend fun enrichGroupInvitation(
    impl: CallRepositoryActorImpl,
    config: CallConfig,
): CallConfig = coroutineScope {
    val groupId = config.groupId
    if (groupId == null) {
        // 无 groupId:只填本地化 fallback 群名
        return@coroutineScope config.copy(
            targetName = impl.context.getString(StringResources.group_voice_call_title),
        )
    }

    // 解析失败 (字段缺失 / 非 Long) -> inviterId 为 null,fetch 短路返回 null
    val inviterId = SignalingMapper.parseInviterUserID(config.signalingInvitationJson)?.toLongOrNull()

    // 两路独立 fetch 并发 await —— group metadata + inviter profile
    val groupInfoDeferred = async { fetchGroupMetadataOrNull(impl, groupId) }
    // Both fetches start before either await, so the wait is roughly the slower fetch rather than
    // the sum of both.
    val inviterProfileDeferred = async { fetchInviterProfileOrNull(impl, inviterId) }

    // These awaits do not throw on fetch failure because both helpers return null; a thrown error
    // would also cancel the sibling fetch.
    val groupInfo = groupInfoDeferred.await()
    val inviterProfile = inviterProfileDeferred.await()

    // A blank group name also falls back to the localized title, while the avatar simply stays null
    // when metadata is missing.
    config.copy(
        targetName = groupInfo?.groupName?.takeIf { it.isNotBlank() }
            ?: impl.context.getString(StringResources.group_voice_call_title),
        targetAvatar = groupInfo?.groupImg,
        inviterName = impl.displayNameOf(inviterProfile),
    )
}
