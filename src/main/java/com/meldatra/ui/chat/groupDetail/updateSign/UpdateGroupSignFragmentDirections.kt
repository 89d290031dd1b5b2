/*
 * Gives this screen a global action to the unified share screen, passing shareType and maxTargets,
 * both 0 by default, to the main-graph directions.
 */
package com.meldatra.ui.chat.groupDetail.updateSign

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class UpdateGroupSignFragmentDirections private constructor() {
  companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
