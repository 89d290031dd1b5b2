/*
 * Collects each recipient list with a RecipientsCollector, suspending until the flow ends or is
 * cancelled.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

internal suspend fun BroadcastMessageFragment.collectRecipients(
    flow: Flow<List<BroadcastTarget>>,
    fragment: BroadcastMessageFragment,
) {
    flow.collect(RecipientsCollector(fragment))
}
