/*
 * Fetches group metadata for incoming-call enrichment, turning any failure except cancellation
 * into a logged null.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.entity.kotlin.Group
import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * 调 [com.meldatra.core.repository.contract.IGroupListRepository.getGroupMetadata],失败 log + 返回 null ——
 * 这是"增强信息",取不到不应阻断来电流程。取消异常照常抛出。
 */
internal suspend fun fetchGroupMetadataOrNull(
    impl: CallRepositoryActorImpl,
    groupId: Long,
): Group? = try {
    impl.groupListRepository.getGroupMetadata(groupId)
} catch (e: Throwable) {
    // Rethrowing cancellation lets the enclosing coroutineScope cancel normally instead of
    // receiving null.
    if (e is CancellationException) throw e
    Timber.w(e, "group-call enrich: getGroupMetadata failed for $groupId")
    null
}
