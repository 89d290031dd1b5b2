/*
 * Gives the nickname screen its unified-share navigation action by passing shareType and
 * maxTargets unchanged to VchatMainNavDirections.
 */
package com.meldatra.ui.my.personalInfo.nickname

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class NickNameFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections {
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }
    }
}
