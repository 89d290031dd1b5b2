package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes or the caller is cancelled; collection is not tied to any
 * lifecycle.
 */
suspend fun collectStatusCollect(flow: Flow<Any?>, fragment: BaseChatFragment) {
    flow.collect(CollectStatusCollector(fragment))
}
