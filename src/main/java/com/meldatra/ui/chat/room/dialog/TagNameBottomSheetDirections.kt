/*
 * Offers one action to the unified share destination, passing shareType and maxTargets (both
 * default 0) unchanged to VchatMainNavDirections.actionUnifiedShareFragment.
 */
package com.meldatra.ui.chat.room.dialog

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class TagNameBottomSheetDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
