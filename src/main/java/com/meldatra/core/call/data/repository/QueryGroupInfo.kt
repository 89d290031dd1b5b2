/*
 * Fetches group details, caches them, then notifies observers.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import timber.log.Timber

/** 拉群详情并写缓存 + 触发刷新。 */
internal suspend fun queryGroupInfo(impl: CallRepositoryActorImpl, groupId: Long) {
    Timber.d("Fetching group info from API for groupId=$groupId")
    val groupInfo: ResponseGroupInfo = impl.groupListRepository.getGroupDetail(groupId)
    
    // Written before the emit so collectors that re-read the cache see the new value; if
    // getGroupDetail throws, neither happens.
    impl.groupInfoCache[groupId] = groupInfo
    // 通知观察该 groupId 的收集者重新读取缓存
    impl.groupInfoUpdateFlow.emit(groupId)
    
    Timber.d("Group info cached and notified: groupId=$groupId, members=${groupInfo.members?.size ?: 0}")
}
