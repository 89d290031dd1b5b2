/*
 * Gives this screen its action to the unified share screen by delegating to
 * VchatMainNavDirections, passing both arguments through, each defaulting to 0.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class BatchMessageFragmentDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType,
        maxTargets)
  }
}
