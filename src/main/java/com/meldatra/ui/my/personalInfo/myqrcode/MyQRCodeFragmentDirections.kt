/*
 * Builds the navigation directions used by the QR-code screen: an action-only move to the scanner,
 * and a share action passed through to the main graph's directions.
 */
package com.meldatra.ui.my.personalInfo.myqrcode

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class MyQRCodeFragmentDirections private constructor() {
  companion object {
    fun actionMyQRCodeFragmentToScanQRCodeFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_myQRCodeFragment_to_scanQRCodeFragment)

    /**
     * Both arguments default to 0 and are forwarded unchanged.
     */
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
