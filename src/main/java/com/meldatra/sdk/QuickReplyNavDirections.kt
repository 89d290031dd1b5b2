/*
 * Forwards the share action to VchatMainNavDirections, so both produce the same NavDirections for
 * the same shareType and maxTargets.
 */
package com.meldatra.sdk

import androidx.navigation.NavDirections

class QuickReplyNavDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0,
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
