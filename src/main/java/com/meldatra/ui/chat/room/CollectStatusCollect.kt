/*
 * Collects every DataResult from the flow into a CollectStatusCollector and suspends until the
 * flow completes.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.base.DataResult

import kotlinx.coroutines.flow.Flow

internal suspend fun collectStatusCollect(flow: Flow<DataResult<*>>, fragment: BaseChatFragment) {
    flow.collect(CollectStatusCollector(fragment))
}
