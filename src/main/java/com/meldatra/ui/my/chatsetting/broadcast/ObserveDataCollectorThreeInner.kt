/*
 * Collects the flow into a new upload-result emitter and suspends until the flow completes or is
 * cancelled.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

internal suspend fun observeDataCollectorThreeInner(flow: Flow<Any?>, fragment: BroadcastMessageFragment) {
    flow.collect(ObserveDataCollectorThreeInnerEmitter(fragment))
}
