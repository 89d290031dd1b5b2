/*
 * Business status as one of three cases: Enabled with tier details, Disabled, or Unknown, which is
 * kept apart from Disabled.
 */
package com.meldatra.core.repository.contract

sealed interface BusinessLifecycleState {
    data class Enabled(
        val isBusiness: Boolean,
        val tierId: String?,
        val tierName: String?,
        val period: String?,
        val expiresOn: String?,
        val enabledFeatures: Set<String>
    ) : BusinessLifecycleState

    data object Disabled : BusinessLifecycleState
    data object Unknown : BusinessLifecycleState

    /**
     * String constants for two feature keys and for a permanent period value.
     */
    companion object {
        const val FEATURE_QUICK_REPLIES = "quickReplies"
        const val FEATURE_BURN_AFTER_READING = "burnAfterReading"
        const val PERIOD_PERMANENT = "permanent"
    }
}
