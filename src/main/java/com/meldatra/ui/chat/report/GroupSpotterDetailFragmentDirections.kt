/*
 * Gives this screen access to the shared unified-share action by delegating to
 * VchatMainNavDirections, with both counts defaulting to 0.
 */
package com.meldatra.ui.chat.report

import androidx.navigation.NavDirections

import com.meldatra.sdk.VchatMainNavDirections

class GroupSpotterDetailFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
