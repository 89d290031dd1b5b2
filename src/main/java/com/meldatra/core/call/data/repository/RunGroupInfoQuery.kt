/*
 * Runs one bounded group info fetch.
 */
package com.meldatra.core.call.data.repository

import kotlinx.coroutines.withTimeout
import timber.log.Timber

/** 带 5 秒超时执行并吞异常、收尾移除飞行集合。 */
internal suspend fun runGroupInfoQuery(impl: CallRepositoryActorImpl, groupId: Long) {
    try {
        // A timeout is caught and logged below.
        withTimeout(5000) {
            queryGroupInfo(impl, groupId)
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to fetch group info for groupId=$groupId")
    } finally {
        // Clears groupInfoQueries on success, failure or timeout.
        impl.groupInfoQueries.remove(groupId)
    }
}
