/*
 * Offers one navigation action to the share screen, which delegates to the main graph's action;
 * both arguments default to 0.
 */
package com.meldatra.ui.contacts.userApplication

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

public class UserApplicationListFragmentDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections
        = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
