/*
 * Builds navigation directions from the create-group screen: an action-only direction to the
 * camera/photos bottom sheet, and one delegating to the main graph's unified share action,
 * forwarding shareType and maxTargets (both default 0).
 */
package com.meldatra.ui.createGroup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.R
import com.meldatra.sdk.VchatMainNavDirections

class CreateGroupFragmentDirections private constructor() {
  companion object {
    fun actionChooseCameraPhotosBottomSheet(): NavDirections =
        ActionOnlyNavDirections(R.id.action_choose_camera_photos_bottom_sheet)

    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections
        = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
