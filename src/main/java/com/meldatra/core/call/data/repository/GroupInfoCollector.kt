/*
 * Bridges update notifications to cached group info for one group.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** 收到群信息更新通知后,把缓存中的当前值转发给下游。 */
internal class GroupInfoCollector(
    private val impl: CallRepositoryActorImpl,
    private val groupId: Long,
    private val collector: FlowCollector<ResponseGroupInfo?>
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // The emitted id is ignored; each notification forwards this groupId's cached entry, or
        // null if none.
        val groupInfo = impl.groupInfoCache[groupId]
        collector.emit(groupInfo)
        Timber.d("observeGroupInfo($groupId): updated value = ${groupInfo != null}")
    }
}
