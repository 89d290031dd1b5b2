/*
 * Exposes the QR-code screen's share action by forwarding shareType and maxTargets, both
 * defaulting to 0, to the VchatMainNavDirections action.
 */
package com.meldatra.ui.chat.groupDetail.qrcode

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class GroupCodeFragmentDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
