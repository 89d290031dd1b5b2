/*
 * Opens the unified share screen from this fragment by delegating to VchatMainNavDirections,
 * passing a share type and a target limit that both default to 0.
 */
package com.meldatra.ui.chat.idCard

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

public class CreateIDCardFragmentDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(
      shareType: Int = 0,
      maxTargets: Int = 0,
    ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType,
        maxTargets)
  }
}
