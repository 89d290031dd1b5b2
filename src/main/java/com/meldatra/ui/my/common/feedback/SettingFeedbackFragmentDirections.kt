/*
 * Exposes this screen's action to the shared share screen, forwarding both arguments, each
 * defaulting to 0, to the main graph's directions.
 */
package com.meldatra.ui.my.common.feedback

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class SettingFeedbackFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType = shareType, maxTargets = maxTargets)
    }
}
