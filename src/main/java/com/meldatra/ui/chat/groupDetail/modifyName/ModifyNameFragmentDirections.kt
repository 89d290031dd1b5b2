/*
 * Gives this screen one way out, which forwards shareType and maxTargets, both 0 by default, to
 * the shared share-screen action.
 */
package com.meldatra.ui.chat.groupDetail.modifyName

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

public class ModifyNameFragmentDirections private constructor() {
  public companion object {
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
