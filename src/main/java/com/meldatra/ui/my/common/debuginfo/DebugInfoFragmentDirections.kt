/*
 * Gives the debug info screen a navigation action to the unified share screen by delegating to the
 * main graph's action with the same arguments.
 */
package com.meldatra.ui.my.common.debuginfo

import androidx.navigation.NavDirections

import com.meldatra.sdk.VchatMainNavDirections

public class DebugInfoFragmentDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
