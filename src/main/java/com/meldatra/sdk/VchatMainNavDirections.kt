/*
 * Builds the navigation action to the unified share screen: the companion factory wraps shareType
 * and maxTargets in ActionUnifiedShareFragment, whose action id comes from ResourceIds.
 */
package com.meldatra.sdk

import android.os.Bundle
import androidx.navigation.NavDirections

class VchatMainNavDirections private constructor() {
    data class ActionUnifiedShareFragment(
        val shareType: Int = 0,
        val maxTargets: Int = 0,
    ) : NavDirections {
        override val actionId: Int
            get() = ResourceIds.actionUnifiedShareFragment

        /**
         * Builds a new Bundle on every read; shareType is stored under "share_type", while
         * maxTargets keeps its own name as the key.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("share_type", this.shareType)
                result.putInt("maxTargets", this.maxTargets)
                return result
            }
    }

    companion object {
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
            ActionUnifiedShareFragment(shareType, maxTargets)
    }
}
