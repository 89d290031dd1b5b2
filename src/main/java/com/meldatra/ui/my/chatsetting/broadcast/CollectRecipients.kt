package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes or the caller is cancelled.
 */
internal suspend fun BroadcastMessageFragment.collectRecipients(
    flow: Flow<List<com.meldatra.data.model.User>>,
    fragment: BroadcastMessageFragment,
) {
    flow.collect(RecipientsCollector(fragment))
}
