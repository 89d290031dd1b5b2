/*
 * Exposes this screen's share navigation action by delegating to the shared main directions,
 * passing shareType and maxTargets through.
 */
package com.meldatra.ui.my.safe

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class SettingSafeFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
            VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
