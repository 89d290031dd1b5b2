/*
 * Works out how many common groups may be shown, and whether a group count goes past that limit.
 */
package com.meldatra.ui.user

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.openim.api.model.AccountLimits
import com.meldatra.openim.api.model.BusinessAccountConfig

public class GroupDisplayLimit(limit: Int) {
    // Values outside 1 until 9999 leave the limit unset.
    public val limit: Int? = limit.takeIf { it in 1 until 9999 }

    public fun exceedsLimit(groupCount: Int?): Boolean {
        // With no limit, or with a null count, nothing counts as exceeding. With a limit of 3, a
        // count of 4 exceeds it and a count of 3 does not.
        val max = limit ?: return false
        return groupCount != null && groupCount > max
    }

    public companion object Factory {
        public fun fromRepository(repo: IBusinessAccountRepository): GroupDisplayLimit =
            fromLimits(
                selfLimits = repo.selfEffectiveLimits.value,
                cachedConfig = repo.config.value,
                effectiveUserType = repo.effectiveUserType.value,
            )

        public fun fromLimits(
            selfLimits: AccountLimits?,
            cachedConfig: BusinessAccountConfig?,
            effectiveUserType: Int,
        ): GroupDisplayLimit {
            // The user's own limits come first. Otherwise user type 2 reads the business limits
            // and any other type reads the member limits, and 3 is the fallback.
            val accountLimit = selfLimits ?: if (effectiveUserType == 2) {
                cachedConfig?.businessLimits
            } else {
                cachedConfig?.memberLimits
            }

            return GroupDisplayLimit(
                limit = accountLimit?.commonGroupDisplayLimit ?: 3,
            )
        }
    }
}
