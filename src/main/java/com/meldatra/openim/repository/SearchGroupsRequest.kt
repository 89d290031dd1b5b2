package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.GroupMapper
import timber.log.Timber

internal suspend fun searchGroupsRequest(keyword: String): List<MyGroupListCacheEntity> = try {
    val sdk = awaitOpenIM(searchGroupsCallback(keyword))
    val currentUserId = VChatCore.getCurrentUserId()
    sdk.mapIndexedNotNull { index, info -> GroupMapper.toGroupEntity(info, currentUserId, index) }
} catch (e: OpenIMException) {
    Timber.e(e, "searchGroups failed: keyword=${keyword}")
    emptyList()
}
