/*
 * Exposes the global unified-share navigation action from this destination, passing shareType and
 * maxTargets, both defaulting to zero, to VchatMainNavDirections.
 */
package com.meldatra.ui.common

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

public class ChooseCameraPhotosBottomSheetDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections
        = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
