package com.meldatra.ui.common.memberSearch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * A readiness check plus the signals that prompt a re-check.
 * [none] is never ready and never signals.
 */
class MembershipReadiness(
    val isReady: () -> Boolean,
    val signals: Flow<Unit>,
) {
    companion object {
        /**
         * Its signal flow completes at once, so a collector on it ends at once.
         */
        val none = MembershipReadiness(isReady = { false }, signals = emptyFlow())
    }
}
