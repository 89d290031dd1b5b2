/*
 * Exposes this screen's single navigation action, forwarding shareType and maxTargets (both
 * default 0) to the main graph's share action.
 */
package com.meldatra.ui.user

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class AddFriendResultFragmentDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
