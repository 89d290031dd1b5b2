package com.meldatra.ui.my

import com.meldatra.core.repository.contract.BusinessLifecycleState

/**
 * Snapshot of the member's Business subscription state, derived from
 * [BusinessLifecycleState] via [toStatus].
 *
 * - [Business] — Business is active. [tierName] is null when it is missing or
 *   blank. [expiry] is null when the account is neither permanent nor has an
 *   expiry date.
 */
internal sealed interface SubscriptionStatus {
    /** Active Business account, with tier name + expiry state. */
    data class Business(val tierName: String?, val expiry: Expiry?) : SubscriptionStatus

    /** Expiry state for Business membership. */
    sealed interface Expiry {
        /** Permanent membership. */
        data object Permanent : Expiry

        /** Finite membership, valid until [date]. */
        data class Until(val date: String) : Expiry
    }

    companion object {
        /**
         * Map the [BusinessLifecycleState] onto a [SubscriptionStatus].
         * Returns null when the member is not an enabled business member.
         *
         * Permanent is identified by `period == "permanent"`. Otherwise a
         * non-blank `expiresOn` produces [Until]; without one the expiry is null.
         */
        fun toStatus(state: BusinessLifecycleState): SubscriptionStatus? {
            val business = when (state) {
                // Disabled and Unknown give null, the same result as an enabled non-business
                // member.
                BusinessLifecycleState.Disabled, BusinessLifecycleState.Unknown -> return null
                is BusinessLifecycleState.Enabled -> {
                    if (!state.isBusiness) return null
                    state
                }
            }
            // A blank tier name such as "  " becomes null rather than an empty label.
            val nonEmptyTierName = business.tierName?.takeIf { it.isNotBlank() }
            val expiry = when {
                // period is checked first, so a permanent account that also has expiresOn still
                // maps to Permanent.
                business.period == "permanent" -> Expiry.Permanent
                // expiresOn is kept as the raw string; it is never parsed or validated here.
                !business.expiresOn.isNullOrBlank() -> Expiry.Until(business.expiresOn)
                else -> null
            }
            return Business(tierName = nonEmptyTierName, expiry = expiry)
        }
    }
}
