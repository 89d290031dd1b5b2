/*
 * Sends each Unit signal to a PbCustomVisibilityCollector, suspending until the flow ends or is
 * cancelled.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

internal suspend fun BroadcastMessageFragment.collectPbCustomVisibility(
    flow: Flow<Unit>,
    fragment: BroadcastMessageFragment,
) {
    flow.collect(PbCustomVisibilityCollector(fragment))
}
