/*
 * Gives this screen the share navigation action by forwarding both arguments, each defaulting to
 * 0, to VchatMainNavDirections.
 */
package com.meldatra.ui.my.privacy.black

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

public class MyBlackListFragmentDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
