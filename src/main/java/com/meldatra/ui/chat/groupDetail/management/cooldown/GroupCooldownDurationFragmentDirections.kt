/*
 * Offers the shared share-screen action from the cooldown duration screen, passing shareType and
 * maxTargets, both 0 by default, to VchatMainNavDirections.
 */
package com.meldatra.ui.chat.groupDetail.management.cooldown

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

/**
 * Directions reachable from the cooldown duration screen.
 */
class GroupCooldownDurationFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
