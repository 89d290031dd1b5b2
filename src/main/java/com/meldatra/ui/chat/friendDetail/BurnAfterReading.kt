package com.meldatra.ui.chat.friendDetail

import com.meldatra.core.repository.contract.BusinessLifecycleState

/** True when the feature is listed as enabled, or when the state is Disabled or Unknown. */
fun BusinessLifecycleState.isBurnAfterReading(): Boolean =
    isBurnAfterReadingEnabled(this)

/**
 * The `when` covers every state with no else, so a new state forces a choice here. Only Enabled
 * checks the list.
 */
fun isBurnAfterReadingEnabled(state: BusinessLifecycleState): Boolean = when (state) {
    is BusinessLifecycleState.Enabled -> "burnAfterReading" in state.enabledFeatures
    BusinessLifecycleState.Disabled -> true
    BusinessLifecycleState.Unknown -> true
}
