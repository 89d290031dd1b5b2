/*
 * Turns each upstream emission into a fresh lookup of groupInfoCache for groupId, then passes that
 * entry downstream.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ObserveGroupInfoCollector(
    private val impl: CallRepositoryImpl,
    private val groupId: Long,
    private val collector: FlowCollector<ResponseGroupInfo?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val emitId = (value as Number).toLong()
        // The cache is read at emission time, so each emission reflects the info stored at that
        // moment.
        val updatedValue = impl.groupInfoCache[groupId]
        // Emits null when groupInfoCache has no entry for groupId.
        collector.emit(updatedValue)
        Timber.d("observeGroupInfo($groupId): updated value = ${updatedValue != null}")
    }
}
