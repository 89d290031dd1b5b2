@file:JvmName("IQuickReplyRepositoryKt")

package com.meldatra.core.repository.contract

/**
 * Quick replies are allowed only for an enabled business account whose feature set
 * contains "quickReplies".
 */
fun quickRepliesAllowed(state: BusinessLifecycleState): Boolean =
    when (state) {
        is BusinessLifecycleState.Enabled ->
            state.isBusiness && state.enabledFeatures.contains("quickReplies")
        // Unknown is treated like Disabled, so quick replies stay off until the state is known.
        // This when has no else branch, so a new state type will not compile until it is handled
        // here.
        BusinessLifecycleState.Unknown,
        BusinessLifecycleState.Disabled -> false
    }
