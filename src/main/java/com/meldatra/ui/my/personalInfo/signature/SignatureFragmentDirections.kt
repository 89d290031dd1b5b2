/*
 * Supplies the NavDirections for the unified share action, forwarding both arguments unchanged to
 * VchatMainNavDirections.
 */
package com.meldatra.ui.my.personalInfo.signature

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class SignatureFragmentDirections private constructor() {
    companion object {
        /**
         * Omitted arguments default to 0.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
