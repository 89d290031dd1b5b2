/*
 * Supplies the one navigation direction from the nickname-and-avatar register screen, an
 * argument-free action to the camera-or-photos bottom sheet.
 */
package com.meldatra.ui.auth.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds

public class RegisterUploadNicknameAndAvatarFragmentDirections private constructor() {
  public companion object {
    public fun actionChooseCameraPhotosBottomSheet(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_choose_camera_photos_bottom_sheet)
  }
}
