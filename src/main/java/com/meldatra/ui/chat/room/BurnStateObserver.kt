/*
 * Drives the burn indicator. The room's session flow is combined with the repository's burn
 * overrides, each pair becomes an on/off flag, and each change reaches BurnStateCollector.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

internal class BurnStateObserver(
    private val fragment: BaseChatFragment
) {
    suspend fun observe() {
        val messageSessions = BurnSessionFilterFlow(
            upstream = fragment.conversationRepository.getMessageSessionsState(),
            fragment = fragment
        )
        val transform = BurnSessionTransform(fragment)
        // combine emits nothing until both flows have emitted once, then recomputes whenever
        // either one emits.
        combine(messageSessions, fragment.conversationServerStateRepository.burnOverrides) { session, overrides ->
            transform.transformSessions(session, overrides)
        }
            .distinctUntilChanged()
            .collect(BurnStateCollector(fragment))
    }
}
