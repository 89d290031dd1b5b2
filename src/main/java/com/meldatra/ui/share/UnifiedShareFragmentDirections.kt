/*
 * Builds navigation directions out of the unified share screen. One delegates to the global action
 * in VchatMainNavDirections with the share type and target limit, and the other is an
 * argument-free action to the broadcast message screen.
 */
package com.meldatra.ui.share

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

public class UnifiedShareFragmentDirections private constructor() {
    public companion object {
        public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections
                =
                VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)

        public fun actionUnifiedShareFragmentToBroadcastMessageFragment(): NavDirections =
                ActionOnlyNavDirections(ResourceIds.action_unifiedShareFragment_to_broadcastMessageFragment)
    }
}
