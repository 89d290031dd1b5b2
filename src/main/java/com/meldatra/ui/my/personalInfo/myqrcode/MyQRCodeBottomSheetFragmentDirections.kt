/*
 * Offers the QR code bottom sheet's one outgoing action by delegating to the shared
 * VchatMainNavDirections factory, with both defaults at 0.
 */
package com.meldatra.ui.my.personalInfo.myqrcode

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class MyQRCodeBottomSheetFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
