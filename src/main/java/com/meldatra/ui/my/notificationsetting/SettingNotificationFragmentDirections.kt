/*
 * Lets this screen reach the unified share screen by forwarding to the shared main graph action,
 * with both arguments defaulting to zero.
 */
package com.meldatra.ui.my.notificationsetting

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class SettingNotificationFragmentDirections private constructor() {
  companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
