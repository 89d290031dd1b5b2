/*
 * Exposes the share-screen navigation action for this fragment by delegating to
 * VchatMainNavDirections with both arguments, each defaulting to 0.
 */
package com.meldatra.ui.my.common.aboutme

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class SettingVersionFragmentDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
