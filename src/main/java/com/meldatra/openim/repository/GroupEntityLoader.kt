/*
 * Loads one group from OpenIM and maps the first returned record to a cache entity for the given
 * owner. An OpenIMException is logged and turned into null.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.mapper.GroupMapper
import timber.log.Timber

internal suspend fun IMGroupListRepository.groupRequest(
    ownerId: Long,
    groupId: Long,
): MyGroupListCacheEntity? = try {
    awaitOpenIM(
        GroupInfoLookup(groupId = groupId),
    ).firstOrNull()?.let { GroupMapper.toGroupEntity(it, ownerId, Int.MAX_VALUE) }
} catch (exception: OpenIMException) {
    Timber.e(exception, "IMGroupListRepository: getGroup SDK call failed, groupId=$groupId")
    // Null covers both a failed call and an empty result, so callers cannot tell them apart.
    null
}
