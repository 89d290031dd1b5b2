/*
 * Routes this screen to the share destination through the main graph's directions, with both
 * arguments defaulting to 0.
 */
package com.meldatra.ui.auth

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class TokenExpiredHintFragmentDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
