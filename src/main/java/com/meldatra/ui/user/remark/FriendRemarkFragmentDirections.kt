/*
 * Gives the remark screen one navigation action, passing shareType and maxTargets (both default 0)
 * to VchatMainNavDirections.
 */
package com.meldatra.ui.user.remark

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class FriendRemarkFragmentDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
