/*
 * Exposes the share action for this dialog by forwarding its two arguments, both defaulting to 0,
 * to the main graph's shared directions.
 */
package com.meldatra.ui.my.common.language

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class CountrySelectorDialogDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
