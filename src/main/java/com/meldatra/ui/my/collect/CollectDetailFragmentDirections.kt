/*
 * Builds the navigation action from the collect detail screen to the unified share screen, packing
 * shareType and maxTargets into a Bundle under "share_type" and "maxTargets". The companion offers
 * a screen-local action and one that delegates to VchatMainNavDirections, both defaulting each
 * value to 0.
 */
package com.meldatra.ui.my.collect

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor allows no instances; callers use only the companion factories.
 */
class CollectDetailFragmentDirections private constructor() {
    data class ActionCollectDetailFragmentToUnifiedShareFragment(
        val shareType: Int = 0,
        val maxTargets: Int = 0
    ) : NavDirections {
        override val actionId: Int = ResourceIds.actionCollectDetailFragmentToUnifiedShareFragment

        override val arguments: Bundle
            @Suppress("CanBeVal")
            get() {
                // A new Bundle is built on every read of arguments, so a caller changing it leaves
                // this action unaffected.
                val result = Bundle()
                result.putInt("share_type", this.shareType)
                result.putInt("maxTargets", this.maxTargets)
                return result
            }
    }

    companion object {
        fun actionCollectDetailFragmentToUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections {
            return ActionCollectDetailFragmentToUnifiedShareFragment(shareType, maxTargets)
        }

        /**
         * Passes both values to VchatMainNavDirections, which chooses the action id and argument
         * keys for this route.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections {
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }
    }
}
